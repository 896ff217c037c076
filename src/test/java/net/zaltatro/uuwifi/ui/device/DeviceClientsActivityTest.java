/*
 * Checks the router's client list: three entries, each showing a title, an IP and a MAC. A MAC
 * found in the vendor data gives its maker's name as the title, and an unlisted one falls back to
 * Device. Both are followed by the row's 1-based position in brackets, for example "Device (3)"
 * for index 2.
 */
package net.zaltatro.uuwifi.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragmentTest;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceClientsActivityTest {

    @Test
    public void theRoutersClientsAreListedWithTheirVendorOrAsDevice() {
        Activity screen = DeviceFragmentTest.openRow(R.id.rl_device_wifi);
        assertEquals(DeviceClientsActivity.class, screen.getClass());
        ListView list = screen.findViewById(R.id.lst_clients);
        assertEquals(3, list.getAdapter().getCount());
        // Rows are built straight from the adapter with no convert view, so no layout pass is
        // needed.
        String first = AppDriver.texts(list.getAdapter().getView(0, null, list));
        assertTrue(first, first.startsWith("Apple (1)\n") && first.contains("192.168.43.100\n") && first.contains("F0:18:98:3A:5C:11\n"));
        String second = AppDriver.texts(list.getAdapter().getView(1, null, list));
        // Only the second row's addresses are checked, not its title.
        assertTrue(second, second.contains("192.168.43.101\n") && second.contains("00:E0:FC:12:34:56\n"));
        String unknown = AppDriver.texts(list.getAdapter().getView(2, null, list)); // a randomised MAC lys.db does not hold
        assertTrue(unknown, unknown.startsWith("Device (3)\n") && unknown.contains("DA:A1:19:00:11:22\n"));
    }
}
