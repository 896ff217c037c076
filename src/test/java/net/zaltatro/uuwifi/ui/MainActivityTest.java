/*
 * Drives MainActivity under Robolectric, advancing app time with AppDriver.run between steps. One
 * test switches between the three tab fragments and then exits on the second back press. Another
 * recreates the activity and expects its fragments restored without a duplicate. A third checks
 * that the app creation request reaches AppDriver.cloud once, even when timer broadcasts follow.
 */
package net.zaltatro.uuwifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aTappedTabShowsItsFragmentAndBackTwiceExits() {
        AppDriver.prepare();
        MainActivity main = AppDriver.open(MainActivity.class, null);
        FragmentManager fm = main.getSupportFragmentManager();
        // tabs and tags are parallel arrays, so the tab at index i must show the fragment tagged
        // tags[i]. The clicks run device, account, home, so home is shown last.
        int[] tabs = {R.id.ll_device, R.id.ll_account, R.id.ll_home};
        String[] tags = {"device", "account", "home"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            AppDriver.run(300);
            for (int j = 0; j < tabs.length; j++) {
                // After each click only the matching fragment is visible and only its tab is
                // selected. For example, after ll_account (i = 1), the device and home fragments
                // must be hidden and their tabs unselected. The tag serves as the failure message.
                assertEquals(tags[j], i == j, fm.findFragmentByTag(tags[j]).isVisible());
                assertEquals(tags[j], i == j, main.findViewById(tabs[j]).isSelected());
            }
        }

        // The first back press only shows the exit toast and keeps the activity running.
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This manager allows every permission but turns System.exit into a SecurityException, so
        // the second back press can be observed without stopping the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            // The exit must use status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so the throwing manager never outlives this test.
            System.setSecurityManager(null);
        }
        // Alongside the exit call, the activity must be finishing and Robolectric must have
        // recorded the app's own process as killed.
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aRecreatedMainTakesOverItsRestoredPages() {
        AppDriver.prepare();
        // setup runs the activity through create, start and resume, and windowFocusChanged(true)
        // gives it focus as a shown window would have.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        AppDriver.run(300);
        // recreate destroys the activity and rebuilds it from its saved state, so the fragment
        // manager restores the fragments that were already added.
        c.recreate().windowFocusChanged(true);
        AppDriver.run(300);
        // Counts the fragments tagged home. Two would mean the rebuilt activity added its own home
        // page beside the restored one.
        int home = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            home += "home".equals(f.getTag()) ? 1 : 0;
        }
        assertEquals(1, home);
        assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("home").isVisible());
    }

    @Test
    public void theAppIsCreatedOnceAndLaterTimerTicksDoNotCreateItAgain() {
        AppDriver.prepare();
        MainActivity main = AppDriver.open(MainActivity.class, null);
        // Waits up to 8 s of app time for the first app creation request.
        AppDriver.until(() -> AppDriver.cloud.calls().contains("POST v2/app"), 8000);
        AppDriver.run(1000);
        // Two timer broadcasts, each followed by a second of app time, give the app two chances to
        // repeat the request.
        for (int i = 0; i < 2; i++) {
            LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("ACTION_TIMER"));
            AppDriver.run(1000);
        }
        // Exactly one POST v2/app may appear in the cloud's call log.
        assertEquals(1, AppDriver.cloud.calls().stream().filter("POST v2/app"::equals).count());
    }
}
