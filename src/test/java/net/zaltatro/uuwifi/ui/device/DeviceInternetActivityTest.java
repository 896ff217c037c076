package net.zaltatro.uuwifi.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragmentTest;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceInternetActivityTest {

    @Test
    public void localModeIsSetAndItsApnSentAndTheRoutersRefreshFillsTheFields() {
        Activity screen = DeviceFragmentTest.openRow(R.id.ll_internet_mode);
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_select_auto)).isChecked());
        EditText apn = screen.findViewById(R.id.et_point);
        assertEquals("cmnet", apn.getText().toString());

        AppDriver.router.state().put("apn", "3gnet");
        screen.findViewById(R.id.rl_mode_local).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        AppDriver.run(1500);
        assertEquals(screen.getString(R.string.activity_device_internet_mode_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals("L", AppDriver.router.state().get("datatval"));
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_select_local)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_apn_set).getVisibility());
        assertEquals("3gnet", apn.getText().toString());

        apn.setText("ctnet");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("#777");
        ((EditText) screen.findViewById(R.id.et_account)).setText("card");
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("vnet");
        screen.findViewById(R.id.btn_apn_sure).performClick();
        AppDriver.run(1500);
        assertEquals(screen.getString(R.string.local_apn_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals("ctnet #777 card vnet", AppDriver.router.state().get("apn") + " " + AppDriver.router.state().get("apnnum")
                + " " + AppDriver.router.state().get("apnusr") + " " + AppDriver.router.state().get("apnpwd"));
    }
}
