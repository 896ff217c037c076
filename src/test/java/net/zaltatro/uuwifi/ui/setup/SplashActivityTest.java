/*
 * Checks which screen SplashActivity opens for the value stored under "is_first_launcher":
 * nextScreen seeds that preference, opens the activity, asserts nothing has started after the
 * first AppDriver.run(1000), and returns the started activity's class name after the second run.
 */
package net.zaltatro.uuwifi.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static String nextScreen(Application app, String lastVersion) {
        SharedPrefs.putString(app, "is_first_launcher", lastVersion);
        AppDriver.open(SplashActivity.class, null);
        AppDriver.run(1000);
        // Fails if the next screen starts within the first run, so the hand-off has to come only
        // in the second run.
        assertNull(shadowOf(app).getNextStartedActivity());
        AppDriver.run(1000);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aLaterRunOfTheSameVersionGoesStraightToMainAndANewVersionShowsTheGuideAgain() {
        Application app = AppDriver.prepare();
        assertEquals(MainActivity.class.getName(), nextScreen(app, "1.0"));
        assertEquals(GuideActivity.class.getName(), nextScreen(app, "0.9"));
    }
}
