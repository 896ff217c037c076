/*
 * Tests the factory test screen. loggedInRow, also used by DeviceDebugActivityTest, opens the
 * device tab, logs in through AccountController, waits for the row to appear and follows its tap.
 * Running all cases fills each button with a reading and colours the run-all button verified_name.
 * A single case whose reply fails colours its button not_verify. With no device connected, nothing
 * is sent.
 */
package net.zaltatro.uuwifi.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import net.zaltatro.app.util.Md5Util;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.account.AccountController;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragmentTest;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactoryActivityTest {

    private static String text(Activity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private static int color(Activity s, int id) {
        // The result of a case is read from the button's background, which is expected to be a
        // plain colour.
        return ((ColorDrawable) s.findViewById(id).getBackground()).getColor();
    }

    /** A row shown on the dashboard to a logged-in user only, tapped after logging in. */
    static Activity loggedInRow(int row) {
        Activity main = DeviceFragmentTest.deviceTab();
        new AccountController().login("8613800000000", Md5Util.md5("abc123"), "86");
        // The row appears only once the login has taken effect, so it is waited for up to 10 s.
        assertTrue(AppDriver.until(() -> main.findViewById(row).getVisibility() == View.VISIBLE, 10000));
        main.findViewById(row).performClick();
        return AppDriver.follow(main, 200);
    }

    @Test
    public void allCasesThenOneRefused() {
        Activity screen = loggedInRow(R.id.ll_device_factory);
        screen.findViewById(R.id.btn_test_all).performClick();
        // Once the first button shows its reading, the other readings checked here are expected to
        // be filled as well.
        assertTrue(AppDriver.until(() -> text(screen, R.id.btn_test_1).equals("wifi_dbm: -38"), 10000));
        assertEquals("2gcsq: 18", text(screen, R.id.btn_test_5));
        assertEquals("virtl_csq: 21", text(screen, R.id.btn_test_11));
        assertEquals("discharge: 1", text(screen, R.id.btn_test_18));
        assertEquals(screen.getColor(R.color.verified_name), color(screen, R.id.btn_test_all));

        // The router is told to fail its next three requests before case 2 is run on its own.
        AppDriver.router.failNext(3);
        screen.findViewById(R.id.btn_test_2).performClick();
        assertTrue(AppDriver.until(() -> color(screen, R.id.btn_test_2) == screen.getColor(R.color.not_verify), 10000));
        // The last command sent names the 2gdetect case, which ties the second button to that
        // case.
        assertTrue(AppDriver.router.commands().get(AppDriver.router.commands().size() - 1).contains("\"case\":\"2gdetect\""));
    }

    @Test
    public void noDeviceNoTest() {
        AppDriver.prepare();
        DeviceFactoryActivity screen = AppDriver.open(DeviceFactoryActivity.class, null);
        // Counting commands before the tap shows that the tap sent nothing.
        int before = AppDriver.router.commands().size();
        screen.findViewById(R.id.btn_test_all).performClick();
        assertEquals(screen.getString(R.string.toast_device_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppDriver.router.commands().size());
    }
}
