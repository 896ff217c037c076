/*
 * Tests the language setting. Picking a language stores it under setting_language, switches the
 * locale, sends a package-scoped ACTION_SWITCH_LANGUAGE broadcast and restarts the app at Splash
 * in a new task. The choose helper follows that restart to the end, then reopens the account tab.
 * Because of this, the second test can read the main screen's texts in Chinese and then in
 * English.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import net.zaltatro.app.country.CountryManager;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.service.LinphoneService;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingCommonActivityTest {

    @Test
    public void choosingEnglishStoresItAndItsBroadcastRestartsTheAppAtSplash() {
        AppDriver.prepare();
        Activity main = FlowHistoryActivityTest.accountTab(false);
        main.findViewById(R.id.iv_right).performClick();
        Activity screen = AppDriver.follow(main, 500);
        assertEquals(SettingCommonActivity.class, screen.getClass());
        screen.findViewById(R.id.iv_en).performClick();
        screen.findViewById(R.id.iv_left).performClick();
        // Robolectric does not move the screen through onPause by itself, so it is called here;
        // the checks below depend on what the screen does once paused.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        AppDriver.run(500);

        assertEquals("en", SharedPrefs.getString(screen, "setting_language", "default"));
        assertEquals(Locale.US, screen.getResources().getConfiguration().locale);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the one checked, as earlier ones may come from start-up or login.
        Intent language = sent.get(sent.size() - 1);
        assertEquals("net.zaltatro.uuwifidata.ACTION_SWITCH_LANGUAGE", language.getAction());
        assertEquals(screen.getPackageName(), language.getPackage());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Only the NEW_TASK bit is tested, so other flags may be set as well.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void afterChoosingSimplifiedChineseTheAppRestartsInChineseAndAfterEnglishInEnglish() {
        Application app = AppDriver.prepare();
        SharedPrefs.putString(app, "is_first_launcher", "1.0");
        CountryManager.getInstance().parseCountries(); // as LinphoneService loads it at start
        Activity main = choose(FlowHistoryActivityTest.accountTab(false), R.id.iv_zh);
        // AppDriver.texts ends each text with a newline, hence the trailing newline in the
        // expected strings.
        assertEquals("首页\n", AppDriver.texts(main.findViewById(R.id.ll_home)));
        assertTrue(AppDriver.texts(main.findViewById(R.id.fly)).contains("我的账户\n"));
        assertEquals("中国", CountryManager.getInstance().getNameByCode(86)); // the country picker's names

        main = choose(main, R.id.iv_en);
        assertEquals("Home\n", AppDriver.texts(main.findViewById(R.id.ll_home)));
        assertTrue(AppDriver.texts(main.findViewById(R.id.fly)).contains("My account\n"));
    }

    /** From the account tab: the language picked, the screen left, the app restarted through Splash and its service; the account tab of the new main screen. */
    private static Activity choose(Activity main, int language) {
        main.findViewById(R.id.iv_right).performClick();
        Activity screen = AppDriver.follow(main, 500);
        screen.findViewById(language).performClick();
        screen.findViewById(R.id.iv_left).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        Activity splash = AppDriver.follow(screen, 500);
        assertEquals(SplashActivity.class, splash.getClass());
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started services without running them, so LinphoneService is built
        // from the intent Splash sent and given a start command with no flags and start id 1.
        Robolectric.buildService(LinphoneService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Allows up to 2500 ms for Splash to hand over to the next screen.
        Activity next = AppDriver.follow(splash, 2500);
        // The account tab is tapped and 3 s run so its content is in place before its texts are
        // read.
        next.findViewById(R.id.ll_account).performClick();
        AppDriver.run(3000);
        return next;
    }
}
