/*
 * Robolectric test of a first run. Splash starts the guide within 2000 ms, the guide followed for
 * up to 12000 ms reaches MainActivity, the first-launch value "1.0" is stored, the bottom bar
 * shows three tab labels, the home, device and account fragments are all added by tag, and only
 * home is checked to be visible.
 */
package net.zaltatro.uuwifi.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunGoesFromSplashThroughTheGuideToTheMainScreenWithItsThreeTabs() {
        AppDriver.prepare();
        AppDriver.open(SplashActivity.class, null);
        AppDriver.run(2000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        // The guide is opened with the very intent Splash started, then followed to the activity
        // it leads to.
        Activity main = AppDriver.follow(AppDriver.open(GuideActivity.class, next), 12000);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("1.0", SharedPrefs.getString(main, "is_first_launcher", ""));
        String tabs = AppDriver.texts(main.findViewById(R.id.negative_bar));
        // Tab labels in order, each followed by a newline.
        assertEquals("Home\nDevice\nAccount\n", tabs);
        FragmentActivity shell = (FragmentActivity) main;
        for (String tag : new String[]{"home", "device", "account"}) {
            // The tag is the failure message, so a missing fragment is named.
            assertTrue(tag, shell.getSupportFragmentManager().findFragmentByTag(tag).isAdded());
        }
        assertTrue(shell.getSupportFragmentManager().findFragmentByTag("home").isVisible());
    }
}
