/*
 * Tests renaming the router's Wi-Fi network from the device Wi-Fi screen. Names that are too
 * short, too long or contain an underscore each get their own toast and send no ssidname command.
 * A valid name is stored in AppDriver.router's state. Leaving the screen by the back button or by
 * a swipe returns RESULT_OK with the new name for the Wi-Fi screen to show.
 */
package net.zaltatro.uuwifi.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragmentTest;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceAlertSSIDActivityTest {

    @Test
    public void aNameOutsideTheRuleIsRefusedAndAValidOneRenamesTheSsid() {
        Activity wifi = DeviceFragmentTest.openRow(R.id.ll_device_wifi);
        wifi.findViewById(R.id.tv_setting_ssid_name).performClick();
        Activity rename = AppDriver.follow(wifi, 200);
        assertEquals(DeviceAlertSSIDActivity.class, rename.getClass());
        EditText name = rename.findViewById(R.id.ev_ssid_name);

        // Names of 4 and 16 characters are refused for length; a 9-character name with an
        // underscore is refused for its characters.
        String[][] cases = {{"abcd", rename.getString(R.string.ssid_name_length)},
                {"MyWifi0123456789", rename.getString(R.string.ssid_name_length)},
                {"My_Wifi01", rename.getString(R.string.ssid_name_illegitimate)}};
        for (String[] c : cases) {
            name.setText(c[0]);
            rename.findViewById(R.id.btn_ensure).performClick();
            AppDriver.run(500);
            // The tried name is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused names reached the router.
        assertFalse(AppDriver.router.commands().toString().contains("ssidname"));

        name.setText("MyWifi01");
        rename.findViewById(R.id.btn_ensure).performClick();
        AppDriver.run(1000);
        assertEquals(rename.getString(R.string.alert_ssid_name_success), ShadowToast.getTextOfLatestToast());
        assertEquals("MyWifi01", AppDriver.router.state().get("ssidname"));

        rename.findViewById(R.id.iv_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        // Robolectric does not pass results between activities, so the result is handed to the
        // Wi-Fi screen here to check that it shows the new name.
        shadowOf(wifi).receiveResult(new Intent(wifi, DeviceAlertSSIDActivity.class), Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals("MyWifi01", ((TextView) wifi.findViewById(R.id.tv_ssid_name)).getText().toString());
    }

    @Test
    public void aSwipeAwayAfterASaveAlsoReturnsTheNewName() {
        Activity wifi = DeviceFragmentTest.openRow(R.id.ll_device_wifi);
        wifi.findViewById(R.id.tv_setting_ssid_name).performClick();
        Activity rename = AppDriver.follow(wifi, 200);
        ((EditText) rename.findViewById(R.id.ev_ssid_name)).setText("MyWifi01");
        rename.findViewById(R.id.btn_ensure).performClick();
        AppDriver.run(1000);
        // A 400 px rightward drag at one height in 40 ms, fed straight to onTouchEvent, is the
        // swipe being tested.
        long t = SystemClock.uptimeMillis();
        rename.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        rename.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 220, 300, 0));
        rename.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 420, 300, 0));
        assertTrue(rename.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        // The result carries the name under extra_device_ssid even when the screen is left by a
        // swipe.
        assertEquals("MyWifi01", shadowOf(rename).getResultIntent().getStringExtra("extra_device_ssid"));
    }
}
