/*
 * Tests the debug screen opened by a logged-in user. It shows the device identity and a prefilled
 * dial number. On submit, it sends the APN, the dial number and both network switches to
 * AppDriver.router, and the test waits until the result text shows code 0.
 */
package net.zaltatro.uuwifi.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceDebugActivityTest {

    @Test
    public void sendsDataPlanAndNetworkSwitches() {
        Activity screen = DeviceFactoryActivityTest.loggedInRow(R.id.ll_device_debug);
        assertTrue(((TextView) screen.findViewById(R.id.tv_debug_device_info)).getText().toString().contains("862345678901234"));
        // The dial number is left as prefilled and is expected to reach the router unchanged.
        assertEquals("*99#", ((EditText) screen.findViewById(R.id.et_debug_num)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_debug_apn)).setText("3gnet");
        ((EditText) screen.findViewById(R.id.et_debug_gnetenb)).setText("1");
        ((EditText) screen.findViewById(R.id.et_debug_netenb)).setText("0");
        screen.findViewById(R.id.btn_debug_submit).performClick();
        TextView result = screen.findViewById(R.id.tv_debug_result);
        // The raw reply is shown, so success is recognised by the JSON code 0, waited for up to 10
        // s.
        assertTrue(AppDriver.until(() -> result.getText().toString().contains("\"code\":0"), 10000));
        assertEquals("3gnet", AppDriver.router.state().get("apn"));
        assertEquals("*99#", AppDriver.router.state().get("apnnum"));
        // The switches are read from the last set command as sent, as strings and not numbers.
        assertEquals("1", AppDriver.router.lastSet().get("gnetenb").getAsString());
        assertEquals("0", AppDriver.router.lastSet().get("netenb").getAsString());
    }
}
