/*
 * Checks AccountPackageActivity, the screen listing the account's bought packages. The shared
 * setup logs in, buys the first listed package from the account balance, and opens MainActivity on
 * its Account tab. One test follows the tab's My Package row to the screen and reads the rows in
 * order. The other opens the screen with no intent and expects it empty.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountPackageActivityTest {

    /** Logged in with a 3GB package bought 30 days ago, the 1GB package bought from a balance the test sets, then the Account tab opened. */
    static Activity accountTabAfterBuyingFromTheBalance() {
        AppDriver.prepare();
        // The earlier purchase of package 102 is dated 30 days back, so it must sort after the
        // package bought during the test.
        AppDriver.cloud.addPurchase("8613800000000", "102", 30);
        PackageListActivityTest.logIn();
        // The balance is set only after login and before the purchase, so the pay screen sees it.
        AppDriver.cloud.setBalance("8613800000000", 10000);
        Activity pay = PackageListActivityTest.buy(PackageListActivityTest.packageList(), 0);
        // Chooses the account-balance row before tapping pay. The order is then expected to be
        // PAID at once.
        pay.findViewById(R.id.ll_activity_recharge_account).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // Waits for both an order and a toast, so the order's state is read only after the reply
        // has been handled.
        PackageListActivityTest.waitFor(() -> !AppDriver.cloud.orders().isEmpty() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("PAID", AppDriver.cloud.orders().get(0).state);
        Activity main = AppDriver.open(MainActivity.class, null);
        main.findViewById(R.id.ll_account).performClick();
        // Text in tv_package_info is taken as the sign that the tab has loaded its package data.
        PackageListActivityTest.waitFor(() -> ((TextView) main.findViewById(R.id.tv_package_info)).length() > 0);
        return main;
    }

    @Test
    public void theAccountsPackagesOnTheStandInAreShownNewestFirst() {
        Activity main = accountTabAfterBuyingFromTheBalance();
        // Only the intent started by the row tap should be read next.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the screens started on the way here
        main.findViewById(R.id.ll_my_package).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountPackageActivity.class.getName(), next.getComponent().getClassName());
        Activity mine = AppDriver.open(AccountPackageActivity.class, next);
        String shown = AppDriver.texts(mine.findViewById(R.id.ll_packs));
        // The package just bought appears as "1GB 30 days" at 30.0, with the buy-data label.
        assertTrue(shown, shown.contains("1GB 30 days") && shown.contains("30.0") && shown.contains(mine.getString(R.string.item_package_package_buy_data)));
        assertTrue(shown, shown.indexOf("1GB 30 days") < shown.indexOf("3GB 30 days")); // bought today, then 30 days ago
        // The remaining-data and area values must follow their labels directly, e.g. the rest
        // label then "1048M".
        assertTrue(shown, shown.contains(mine.getString(R.string.item_package_rest) + "1048M") && shown.contains(mine.getString(R.string.package_area) + mine.getString(R.string.area_china)));
    }

    /** Account tab and home page start it without the extra when they hold no package list. */
    @Test
    public void withoutAPackageListTheScreenOpensEmpty() {
        AppDriver.prepare();
        Activity mine = AppDriver.open(AccountPackageActivity.class, null);
        // A null intent carries no package list, so ll_packs gets no child views.
        assertEquals(0, ((ViewGroup) mine.findViewById(R.id.ll_packs)).getChildCount());
    }
}
