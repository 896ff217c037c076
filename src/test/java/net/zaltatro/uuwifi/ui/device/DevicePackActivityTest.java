/*
 * Checks the device-package page reached from the dashboard: it lists the router's package with
 * name, price, the tail of the device id and its start and end times on a 24-hour clock, and its
 * buy button opens PackageListActivity for that device.
 */
package net.zaltatro.uuwifi.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.activity.PackageListActivity;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragmentTest;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevicePackActivityTest {

    @Test
    public void theDevicesPackagesOnTheStandInAreShownAndBuyOpensTheListForTheDevice() {
        Activity main = DeviceFragmentTest.deviceTab();
        // The dashboard's package line fills only after its request returns, so waiting for it
        // ensures the package data has loaded before the page opens.
        AppDriver.until(() -> ((TextView) main.findViewById(R.id.tv_pack_info)).length() > 0, 30000);
        main.findViewById(R.id.ll_device_pack).performClick();
        Activity packs = AppDriver.follow(main, 200);
        assertEquals(DevicePackActivity.class, packs.getClass());
        String shown = AppDriver.texts(packs.findViewById(R.id.ll_packs));
        // "862345678901234".substring(7) is "78901234", the id's last eight digits, which the page
        // shows.
        assertTrue(shown, shown.contains("1GB 30 days") && shown.contains("30.0") && shown.contains("862345678901234".substring(7)));
        // the stand-in's package starts and ends at midnight: 00:00 on a 24-hour clock, not 12:00
        assertTrue(shown, shown.contains("00:00") && !shown.contains("12:00"));

        packs.findViewById(R.id.tv_buy_package).performClick();
        Activity list = AppDriver.follow(packs, 200);
        assertEquals(PackageListActivity.class, list.getClass());
        // "5678901234".substring(2) is also "78901234", the same eight-digit tail, now shown as
        // the device the list is for.
        assertTrue(AppDriver.texts(list.findViewById(R.id.tv_package_for)).contains("5678901234".substring(2)));
    }
}
