package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        AppDriver.run(500);

        assertEquals("en", SharedPrefs.getString(screen, "setting_language", "default"));
        assertEquals(Locale.US, screen.getResources().getConfiguration().locale);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent language = sent.get(sent.size() - 1);
        assertEquals("net.zaltatro.uuwifidata.ACTION_SWITCH_LANGUAGE", language.getAction());
        assertEquals(screen.getPackageName(), language.getPackage());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
