/*
 * Tests the router Wi-Fi page: setting the password, the band and the hidden SSID, and the
 * password rules that stop a request before anything is sent. typePassword is package-visible; it
 * fills the password dialog and confirms it. Each change is checked both on the toast and on the
 * router's "wifipwd", "wififreq" and "ssidhide" keys.
 */
package net.zaltatro.uuwifi.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragmentTest;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceWiFiActivityTest {

    /**
     * Opens the password dialog, fills both fields, confirms and then runs the app for 1000 ms so
     * the reply can arrive.
     */
    static void typePassword(Activity wifi, String pwd, String repeat) {
        wifi.findViewById(R.id.tv_setting_pwd).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_pwd)).setText(pwd);
        ((EditText) d.findViewById(R.id.et_repeat_pwd)).setText(repeat);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(1000);
    }

    @Test
    public void passwordBandAndHiddenSsidAreSetOnTheRouter() {
        Activity wifi = DeviceFragmentTest.openRow(R.id.ll_device_wifi);
        TextView bands = wifi.findViewById(R.id.tv_wifi_bands);
        // The page starts with band 6 shown.
        assertEquals("6", bands.getText().toString());

        typePassword(wifi, "abcd1234", "abcd1234");
        assertEquals(wifi.getString(R.string.activity_device_wifi_set_pwd_success), ShadowToast.getTextOfLatestToast());
        assertEquals("abcd1234", AppDriver.router.state().get("wifipwd"));

        wifi.findViewById(R.id.tv_setting_bands).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) d.findViewById(R.id.sp_bands)).setSelection(11);
        AppDriver.run(100);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(1000);
        assertEquals(wifi.getString(R.string.activity_device_wifi_set_bands_success), ShadowToast.getTextOfLatestToast());
        assertEquals(11, AppDriver.router.state().get("wififreq"));
        assertEquals("11", bands.getText().toString());

        View hide = wifi.findViewById(R.id.tv_hide_ssid);
        hide.performClick();
        AppDriver.run(1000);
        // A single tap selects the hide control, and the router stores 1.
        assertTrue(hide.isSelected());
        assertEquals(wifi.getString(R.string.activity_device_hide_ssid_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppDriver.router.state().get("ssidhide"));
    }

    @Test
    public void aRejectedPasswordGivesItsMessageAndChangesNothing() {
        Activity wifi = DeviceFragmentTest.openRow(R.id.ll_device_wifi);
        // Seven and sixteen characters both fail the length rule, the underscore fails the
        // letters-and-digits rule, and two different entries fail the match rule.
        String[][] cases = {{"abc1234", "abc1234", wifi.getString(R.string.wifi_pwd_length)},
                {"abcd12345678abcd", "abcd12345678abcd", wifi.getString(R.string.wifi_pwd_length)},
                {"abcd_1234", "abcd_1234", wifi.getString(R.string.pwd_contain_letter_number)},
                {"abcd1234", "abcd1235", wifi.getString(R.string.activity_setpassword_tip4)}};
        for (String[] c : cases) {
            typePassword(wifi, c[0], c[1]);
            // The typed password serves as the assertion message, so a failure names its case.
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected passwords reached the router: no command mentions "wifipwd".
        assertFalse(AppDriver.router.commands().toString().contains("wifipwd"));

        // A valid password refused with code 7 shows the failure text followed by the code, and
        // the router keeps its old password "12345678".
        AppDriver.router.failNext(7);
        typePassword(wifi, "abcd1234", "abcd1234");
        assertEquals(wifi.getString(R.string.activity_device_wifi_set_pwd_fail) + wifi.getString(R.string.code) + 7,
                ShadowToast.getTextOfLatestToast());
        assertEquals("12345678", AppDriver.router.state().get("wifipwd"));
    }
}
