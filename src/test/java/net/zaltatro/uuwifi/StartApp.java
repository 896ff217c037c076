package net.zaltatro.uuwifi;

import android.app.Activity;

import net.zaltatro.uuwifi.ui.setup.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): stand-ins up, SplashActivity launched, the launch path run, the screen reached printed. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppDriver.prepare();
        // Follows the screens the launch starts one after another, bounded by 15000, and keeps the
        // last one reached.
        Activity screen = AppDriver.follow(AppDriver.open(SplashActivity.class, null), 15000);
        System.out.println("=== Screen reached: " + screen.getClass().getName());
        // Prints every text under the decor view, so the output shows what the reached screen
        // displays.
        System.out.println(AppDriver.texts(screen.getWindow().getDecorView()));
    }
}
