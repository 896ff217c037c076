/*
 * Checks buying a data package from PackageListActivity and holds helpers that other tests reuse:
 * logIn, waitFor, nextToast, packageList, choose and buy. A guest who chooses a package is sent to
 * LoginActivity. After login, choosing the rental entry only shows a toast, while a data package
 * opens PayActivity. Its pay button makes AppDriver.cloud record an unpaid ALIPAY order.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import net.zaltatro.app.util.Md5Util;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.account.AccountController;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifidata.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudStandIn.Order;

@RunWith(RobolectricTestRunner.class)
public class PackageListActivityTest {

    /**
     * Logs in with the MD5 of the password and waits until AppConfig reports a login.
     */
    static void logIn() {
        new AccountController().login("8613800000000", Md5Util.md5("abc123"), "86");
        waitFor(AppConfig::isLoggedIn);
    }

    /** Lets the app run until the condition holds (at most 30 s of app time), as replies take real time. */
    static void waitFor(BooleanSupplier done) {
        AppDriver.until(done, 30000);
        // 100 ms more after the condition holds lets handlers queued alongside it run.
        AppDriver.run(100);
    }

    /** Runs until the latest toast differs from the given text, and returns it. */
    static String nextToast(String before) {
        // The count is checked first, so getTextOfLatestToast() has a toast and is not null when
        // equals is called on it.
        waitFor(() -> ShadowToast.shownToastCount() > 0 && !ShadowToast.getTextOfLatestToast().equals(before));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The package list as the Account tab opens it, with the stand-in's packages loaded. */
    static Activity packageList() {
        Activity list = AppDriver.open(PackageListActivity.class, null);
        GridView grid = list.findViewById(R.id.gv_package_list);
        // Waits until the adapter holds the packages returned by the cloud.
        waitFor(() -> grid.getCount() > 0);
        // populateItems lays out the grid's child views, so getChildAt in choose can reach them.
        shadowOf(grid).populateItems();
        return list;
    }

    /** Taps the package at the given place in the grid, then the buy button. */
    static void choose(Activity list, int index) {
        ((GridView) list.findViewById(R.id.gv_package_list)).getChildAt(index).findViewById(R.id.ll_data_package).performClick();
        // After the cell's ll_data_package is tapped, the buy button is tapped.
        list.findViewById(R.id.tv_ensure_buy).performClick();
    }

    static Activity buy(Activity list, int index) {
        choose(list, index);
        // Returns the activity started by the buy tap, opened after 200 ms of app time.
        return AppDriver.follow(list, 200);
    }

    @Test
    public void theStandInsPackagesAreListedAndOneBoughtOpensPayWhichPlacesItsOrder() {
        AppDriver.prepare();
        Activity list = packageList();
        String shown = AppDriver.texts(list.findViewById(R.id.gv_package_list));
        assertTrue(shown, shown.contains("1GB 30 days") && shown.contains("3GB 30 days") && shown.contains("Day rental"));
        // Choosing index 1 as a guest starts LoginActivity instead of the pay screen.
        choose(list, 1);
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        logIn();
        list = packageList();
        choose(list, 3);
        // Index 3 is the rental entry, and buying it from this list only shows the
        // buy_rent_package_tip toast.
        assertEquals(list.getString(R.string.buy_rent_package_tip), ShadowToast.getTextOfLatestToast());
        Activity pay = buy(list, 1);
        assertEquals(PayActivity.class, pay.getClass());
        // The pay screen must show the amount 60 somewhere in its views.
        assertTrue(AppDriver.texts(pay.getWindow().getDecorView()).contains("60"));
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> AppDriver.cloud.orders().size() > 0);
        Order o = AppDriver.cloud.orders().get(0);
        // Order fields joined by spaces: type DATAPKG, package 102, amount 60.0, ALIPAY, the user
        // id, UNPAID.
        assertEquals("DATAPKG 102 60.0 ALIPAY 8613800000000 UNPAID",
                o.orderType + " " + o.pkgId + " " + o.amount + " " + o.payType + " " + o.uid + " " + o.state);
    }
}
