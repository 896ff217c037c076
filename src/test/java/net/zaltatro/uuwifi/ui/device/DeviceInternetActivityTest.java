/*
 * Drives the internet-mode page under Robolectric against the router state held in
 * AppDriver.router. A test opens the page either from the device dashboard row or directly with a
 * status fetched through ApiClient. It then taps controls and checks toasts, checkboxes, text
 * fields and the router's stored keys. The mode is read back from "datatval", and the APN settings
 * from "apn", "apnnum", "apnusr" and "apnpwd". withStatus is package-visible, and the closed-page
 * test checks that a status refresh after teardown leaves the destroyed page's views unchanged.
 */
package net.zaltatro.uuwifi.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;

import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.account.DeviceRequests;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragmentTest;
import net.zaltatro.uuwifi.ui.setup.LoginActivityTest;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceInternetActivityTest {

    @Test
    public void localModeIsSetAndItsApnSentAndTheRoutersRefreshFillsTheFields() {
        // The page opens on auto mode with the APN "cmnet", the values the router reports before
        // any change.
        Activity screen = DeviceFragmentTest.openRow(R.id.ll_internet_mode);
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_select_auto)).isChecked());
        EditText apn = screen.findViewById(R.id.et_point);
        assertEquals("cmnet", apn.getText().toString());

        // Changing the router's APN before switching shows that the refresh after a successful
        // switch reloads the fields: "3gnet" must appear in place of "cmnet".
        AppDriver.router.state().put("apn", "3gnet");
        screen.findViewById(R.id.rl_mode_local).performClick();
        // The mode tap only asks for confirmation, and the positive button confirms the switch.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        AppDriver.run(1500);
        assertEquals(screen.getString(R.string.activity_device_internet_mode_set_success), ShadowToast.getTextOfLatestToast());
        // Local mode is stored on the router as "L".
        assertEquals("L", AppDriver.router.state().get("datatval"));
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_select_local)).isChecked());
        // Choosing local mode reveals the APN block, and its field now holds the refreshed value.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_apn_set).getVisibility());
        assertEquals("3gnet", apn.getText().toString());

        // All four APN fields are set here and read back below as one space-joined string, so a
        // value stored under the wrong key shows as a mismatch.
        apn.setText("ctnet");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("#777");
        ((EditText) screen.findViewById(R.id.et_account)).setText("card");
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("vnet");
        screen.findViewById(R.id.btn_apn_sure).performClick();
        AppDriver.run(1500);
        assertEquals(screen.getString(R.string.local_apn_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals("ctnet #777 card vnet", AppDriver.router.state().get("apn") + " " + AppDriver.router.state().get("apnnum")
                + " " + AppDriver.router.state().get("apnusr") + " " + AppDriver.router.state().get("apnpwd"));

        ((EditText) screen.findViewById(R.id.et_pwd)).setText("v\"net\\1");
        // A password holding a double quote and a backslash must be stored exactly as typed, with
        // neither character lost or doubled.
        screen.findViewById(R.id.btn_apn_sure).performClick();
        AppDriver.run(1500);
        assertEquals("v\"net\\1", AppDriver.router.state().get("apnpwd"));
    }

    /** The page opened with the router's status as it reports it now. */
    static <T extends Activity> ActivityController<T> withStatus(Class<T> page) throws Exception {
        // Fetches the status the app gets from the gateway, parses it with fastjson and passes its
        // data part as "extra_device_info", so the page starts from the router's current state;
        // setup() runs create, start and resume.
        DeviceInfoBean.DataBean info = JSON.parseObject(ApiClient.getInstance().getDeviceStatus(DeviceConfig.getGatewayIp()), DeviceInfoBean.class).getData();
        return Robolectric.buildActivity(page, new Intent(RuntimeEnvironment.getApplication(), page).putExtra("extra_device_info", info)).setup();
    }

    @Test
    public void aRouterReportingNoModeShowsAuto() throws Exception {
        AppDriver.prepare();
        // With "datatval" removed the router reports no mode, and the page must fall back to auto.
        AppDriver.router.state().remove("datatval");
        Activity screen = withStatus(DeviceInternetActivity.class).get();
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_select_auto)).isChecked());
    }

    @Test
    public void aCancelledOrRefusedModeCanBePickedAgain() {
        Activity screen = DeviceFragmentTest.openRow(R.id.ll_internet_mode);
        String question = screen.getString(R.string.activity_device_internet_mode_L);
        screen.findViewById(R.id.rl_mode_local).performClick();
        // Cancelling and then tapping again shows that the cancel left the row usable: the same
        // question must come back.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        screen.findViewById(R.id.rl_mode_local).performClick();
        assertEquals(question, LoginActivityTest.dialogText());

        // The next router command is refused, so confirming shows the failure toast; startsWith is
        // used because the toast carries more text after that message.
        AppDriver.router.failNext(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        AppDriver.run(1500);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.activity_device_internet_mode_set_fail)));
        screen.findViewById(R.id.rl_mode_local).performClick();
        assertEquals(question, LoginActivityTest.dialogText());
        // After the refusal the checkbox is still on auto, and the row can be tapped again.
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_select_auto)).isChecked());
    }

    @Test
    public void aClosedPageNoLongerTakesTheRoutersRefresh() throws Exception {
        AppDriver.prepare();
        ActivityController<DeviceInternetActivity> page = withStatus(DeviceInternetActivity.class);
        CheckBox local = page.get().findViewById(R.id.cb_select_local);
        // The page goes through its whole teardown before the router changes, so a refresh it
        // still listened to would reach a destroyed page.
        page.pause().stop().destroy();
        AppDriver.router.state().put("datatval", "L");
        // connectDevice fetches the status again; the checkbox captured before teardown must stay
        // unchecked although the router now reports local mode.
        new DeviceRequests().connectDevice();
        AppDriver.run(1500);
        assertFalse(local.isChecked());
    }
}
