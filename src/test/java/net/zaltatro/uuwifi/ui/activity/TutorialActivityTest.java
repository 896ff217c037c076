/*
 * Checks that the tutorial screen, given "wifi" or "ip_phone" in its tutorial extra, shows the
 * matching title and all five page texts. Page texts are gathered from the whole decor view and
 * tested by containment, so page order is not checked.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /**
     * The guide is chosen by the string under the "tutorial" key; only the two keys above are
     * exercised.
     */
    private static Activity open(String tutorial) {
        return AppDriver.open(TutorialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class).putExtra("tutorial", tutorial));
    }

    @Test
    public void theWifiAndIpPhoneGuidesShowTheirPages() {
        AppDriver.prepare();
        Activity wifi = open("wifi");
        assertEquals(wifi.getString(R.string.activity_tutorial_wifi_title), ((TextView) wifi.findViewById(R.id.tv_title)).getText().toString());
        String pages = AppDriver.texts(wifi.getWindow().getDecorView());
        for (int id : new int[]{R.string.activity_tutorial_wifi_first, R.string.activity_tutorial_wifi_secend, R.string.activity_tutorial_wifi_third,
                R.string.activity_tutorial_wifi_fourth, R.string.activity_tutorial_wifi_fifth}) {
            assertTrue(pages.contains(wifi.getString(id)));
        }

        Activity ip = open("ip_phone");
        assertEquals(ip.getString(R.string.activity_tutorial_ip_title), ((TextView) ip.findViewById(R.id.tv_title)).getText().toString());
        pages = AppDriver.texts(ip.getWindow().getDecorView());
        // The ip_phone guide's first page reuses the wifi guide's first string; only pages two to
        // five differ.
        for (int id : new int[]{R.string.activity_tutorial_wifi_first, R.string.activity_tutorial_ip_second, R.string.activity_tutorial_ip_third,
                R.string.activity_tutorial_ip_fourth, R.string.activity_tutorial_ip_fifth}) {
            assertTrue(pages.contains(ip.getString(id)));
        }
    }
}
