/*
 * Checks that each of three payment methods on the pay screen leaves the order unpaid and shows
 * its own message. The pay helper picks a method row, taps pay and returns the toast read through
 * PackageListActivityTest.nextToast, keyed on the pay_order string. The test then lists every
 * order that AppDriver.cloud holds.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.cloud.CloudStandIn.Order;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * Picks the method row first and then taps pay, so each call pays with the method just chosen.
     */
    private static String pay(Activity pay, int method) {
        pay.findViewById(method).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        return PackageListActivityTest.nextToast(pay.getString(R.string.pay_order));
    }

    @Test
    public void alipayWechatAndTheBalanceEachEndUnpaidAndSaySo() {
        AppDriver.prepare();
        PackageListActivityTest.logIn();
        Activity pay = PackageListActivityTest.buy(PackageListActivityTest.packageList(), 0);

        assertEquals(pay.getString(R.string.activity_recharge_tip3), pay(pay, R.id.ll_activity_recharge_zfb));
        assertEquals(pay.getString(R.string.uninstall_wx), pay(pay, R.id.ll_activity_recharge_wx));
        assertEquals(pay.getString(R.string.code_message_order_actpay_fail), pay(pay, R.id.ll_activity_recharge_account));
        // None of the three attempts may leave a dialog open.
        assertNull(ShadowDialog.getLatestDialog());
        String orders = "";
        for (Order o : AppDriver.cloud.orders()) {
            orders += o.payType + " " + o.pkgId + " " + o.amount + " " + o.state + "\n";
        }
        // Only two orders are expected. The WeChat attempt, refused with uninstall_wx, adds none,
        // while Alipay and the balance each add one for package 101 at 30.0.
        assertEquals("ALIPAY 101 30.0 UNPAID\nACTPAY 101 30.0 UNPAID\n", orders);
    }
}
