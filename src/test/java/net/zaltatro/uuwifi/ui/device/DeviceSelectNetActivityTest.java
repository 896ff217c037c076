/*
 * Tests the operator-selection page, which records the chosen operator in the router's "firstmnc"
 * key: 46001 after the Unicom choice, 0 after auto. Each icon asks a question that confirm checks
 * and then accepts. After the Unicom choice a progress dialog stays up until a status poll reports
 * the new operator, while after the auto choice no dialog remains. The last test checks that a
 * status refresh after teardown leaves the destroyed page's views unchanged.
 */
package net.zaltatro.uuwifi.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.account.DeviceRequests;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragmentTest;
import net.zaltatro.uuwifi.ui.setup.LoginActivityTest;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceSelectNetActivityTest {

    /**
     * True while any shown ProgressDialog is still on screen, which here means the page is still
     * waiting for the operator change.
     */
    private static boolean waiting() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taps an operator icon, checks that the dialog text contains the expected question and
     * confirms with the positive button.
     */
    private static void confirm(Activity screen, int icon, int question) {
        screen.findViewById(icon).performClick();
        assertTrue(LoginActivityTest.dialogText().contains(screen.getString(question)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    @Test
    public void switchToUnicomWaitsForTheNewOperator() {
        Activity screen = DeviceFragmentTest.openRow(R.id.ll_select_net);
        assertTrue(screen.findViewById(R.id.iv_net_auto).isSelected());
        confirm(screen, R.id.iv_net_unicom, R.string.switch_net_unicom);
        String ok = screen.getString(R.string.str_activity_devicesetting_tip_success);
        assertTrue(AppDriver.until(() -> ok.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the Unicom choice the router holds 46001.
        assertEquals(46001, AppDriver.router.state().get("firstmnc"));
        assertTrue(screen.findViewById(R.id.iv_net_unicom).isSelected());
        // The success toast comes before the wait ends, so the progress dialog is still showing
        // here.
        assertTrue(waiting());
        // the first status poll (after 30 s) sees the new operator and ends the 50 s wait
        assertTrue(AppDriver.until(() -> !waiting(), 38000));

        // With the next command refused, choosing auto shows the router's code and reason and
        // leaves "firstmnc" at its Unicom value.
        AppDriver.router.failNext(1);
        confirm(screen, R.id.iv_net_auto, R.string.switch_net_auto);
        assertTrue(AppDriver.until(() -> "code：1,reason:refused".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(46001, AppDriver.router.state().get("firstmnc"));
    }

    @Test
    public void switchBackToAutoEndsTheWait() throws Exception {
        AppDriver.prepare();
        // Setting "firstmnc" before the page opens makes it start with Unicom selected.
        AppDriver.router.state().put("firstmnc", 46001);
        Activity screen = DeviceInternetActivityTest.withStatus(DeviceSelectNetActivity.class).get();
        assertTrue(screen.findViewById(R.id.iv_net_unicom).isSelected());
        confirm(screen, R.id.iv_net_auto, R.string.switch_net_auto);
        String ok = screen.getString(R.string.str_activity_devicesetting_tip_success);
        assertTrue(AppDriver.until(() -> ok.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, AppDriver.router.state().get("firstmnc"));
        // The switch to auto leaves no progress dialog showing once the success toast is up.
        assertFalse(waiting());
    }

    @Test
    public void aClosedPageNoLongerTakesTheRoutersRefresh() throws Exception {
        AppDriver.prepare();
        ActivityController<DeviceSelectNetActivity> page = DeviceInternetActivityTest.withStatus(DeviceSelectNetActivity.class);
        View unicom = page.get().findViewById(R.id.iv_net_unicom);
        // Teardown comes first, so a refresh that still reached this page would select a view of a
        // destroyed page.
        page.pause().stop().destroy();
        AppDriver.router.state().put("firstmnc", 46001);
        // connectDevice fetches the status again; the icon captured before teardown must stay
        // unselected although the router now reports Unicom.
        new DeviceRequests().connectDevice();
        AppDriver.run(1500);
        assertFalse(unicom.isSelected());
    }
}
