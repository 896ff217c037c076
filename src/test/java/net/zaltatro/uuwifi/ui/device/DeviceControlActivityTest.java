/*
 * Tests the device control screen against AppDriver.router. The power-mode toggle, a reboot
 * confirmed in a dialog and a shutdown each reach the router and toast their success. After
 * shutdown, a further toggle fails with the failure toast while the toggle keeps its selection.
 * Other tests check that a message following one that has already hidden is not cancelled, and
 * that a fast leftward swipe finishes the screen.
 */
package net.zaltatro.uuwifi.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragmentTest;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {

    @Test
    public void sleepRebootAndShutdownReachTheRouter() throws InterruptedException {
        Activity screen = DeviceFragmentTest.openRow(R.id.ll_device_control);
        View power = screen.findViewById(R.id.tv_power);
        power.performClick();
        AppDriver.run(1000);
        assertTrue(power.isSelected());
        assertEquals(screen.getString(R.string.activity_device_control_success), ShadowToast.getTextOfLatestToast());
        // Selecting the toggle sets powermode to 1800 on the router.
        assertEquals(1800, AppDriver.router.state().get("powermode"));

        screen.findViewById(R.id.tv_ensure_restart).performClick();
        // The reboot goes out only through the dialog's positive button, after which initdev is 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(1000);
        assertEquals(screen.getString(R.string.activity_device_reboot_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppDriver.router.lastSet().get("initdev").getAsInt());

        screen.findViewById(R.id.tv_ensure_close).performClick();
        AppDriver.run(1000);
        assertEquals(screen.getString(R.string.activity_device_close_success), ShadowToast.getTextOfLatestToast());
        assertEquals("off", AppDriver.router.state().get("power"));

        power.performClick();
        // A real 2.5 s sleep is used alongside AppDriver.run, so a wait measured in wall-clock
        // time can run out while the router is off.
        Thread.sleep(2500);
        AppDriver.run(500);
        assertEquals(screen.getString(R.string.activity_device_control_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(power.isSelected());
    }

    @Test
    public void aMessageAfterTheLastOneHidShowsAgain() {
        Activity screen = DeviceFragmentTest.openRow(R.id.ll_device_control);
        screen.findViewById(R.id.tv_power).performClick();
        // 6 s pass so the first toast has hidden before the second tap.
        AppDriver.run(6000);
        screen.findViewById(R.id.tv_power).performClick();
        AppDriver.run(1000);
        assertEquals(screen.getString(R.string.activity_device_control_success), ShadowToast.getTextOfLatestToast());
        // The second message must still be showing, not cancelled.
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void aFastLeftwardSwipeClosesTheScreen() {
        Activity screen = DeviceFragmentTest.openRow(R.id.ll_device_control);
        View decor = screen.getWindow().getDecorView();
        // The gesture runs at 80% of the height, from 90% to 10% of the width in 40 ms, and goes
        // through dispatchTouchEvent so the whole view path sees it.
        float w = decor.getWidth(), y = decor.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        assertTrue(screen.isFinishing());
    }
}
