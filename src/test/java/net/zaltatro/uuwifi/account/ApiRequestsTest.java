/*
 * Checks the red point on the account tab: it shows when the cloud reports a version newer than
 * the app's and is hidden when the version is equal.
 */
package net.zaltatro.uuwifi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    private static View redPointOnTheAccountTab(String serverVersion) {
        AppDriver.cloud.setAppVersion(serverVersion);
        Activity main = AppDriver.open(MainActivity.class, null);
        main.findViewById(R.id.ll_account).performClick();
        AppDriver.run(300);
        return main.findViewById(R.id.iv_help_red_point);
    }

    @Test
    public void theAccountTabMarksANewerAppVersionButNotAnEqualOne() {
        AppDriver.prepare();
        View first = redPointOnTheAccountTab("1.1");
        // The version check answers asynchronously, so the point is polled for.
        assertTrue(AppDriver.until(() -> first.getVisibility() == View.VISIBLE, 20000));
        // the equal answer reaches the open tab too and clears its mark
        View second = redPointOnTheAccountTab("1.0");
        assertTrue(AppDriver.until(() -> first.getVisibility() == View.GONE, 20000));
        // Checked without waiting, because by then the equal answer has also reached the second
        // screen.
        assertEquals(View.GONE, second.getVisibility());
    }
}
