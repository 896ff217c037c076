/*
 * Drives the app from SplashActivity to MainActivity, sends the language-switch broadcast, and
 * checks that the open screen finishes and that SplashActivity is started again in a new task.
 */
package net.zaltatro.uuwifi.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;
import net.zaltatro.uuwifi.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchLanguageReceiverTest {

    @Test
    public void aLanguageSwitchClosesEveryScreenAndStartsTheAppAgainFromSplash() {
        Application app = AppDriver.prepare();
        // With this value stored, the launch is not a first launch, and the splash is expected to
        // reach MainActivity within 2000 ms of app time.
        SharedPrefs.putString(app, "is_first_launcher", "1.0");
        Activity main = AppDriver.follow(AppDriver.open(SplashActivity.class, null), 2000);
        assertEquals(MainActivity.class, main.getClass());

        // sent as SettingCommonActivity.applyLanguage sends it
        app.sendBroadcast(new Intent("net.zaltatro.uuwifidata.ACTION_SWITCH_LANGUAGE").setPackage(app.getPackageName()));
        // One 100 ms step lets the main looper deliver the broadcast and the screens react to it.
        AppDriver.run(100);
        assertTrue(main.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Only the NEW_TASK bit is checked; other flags on the intent are ignored.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
