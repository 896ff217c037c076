/*
 * Drives the recharge screen through its amount rules: only whole hundreds up to a limit pass, and
 * a passing amount opens the pay screen with a PayParameterBean. Each refused amount is checked
 * twice, by its message and by no activity being started. The test ends by following a 300
 * recharge through the pay screen to an order in AppDriver.cloud.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudStandIn.Order;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @Test
    public void aWholeHundredIsOrderedThroughPayAndOtherAmountsAreRefused() {
        AppDriver.prepare();
        PackageListActivityTest.logIn();
        Activity recharge = AppDriver.open(RechargeActivity.class, null);
        EditText amount = recharge.findViewById(R.id.tv_activity_recharge_money);
        amount.requestFocus();
        amount.setText("250");
        recharge.findViewById(R.id.tv_recharge_confirm).performClick();
        // 250 is not a multiple of 100, so it gets a toast and no pay screen.
        assertEquals(recharge.getString(R.string.enter_whole_hundred_amount), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        amount.setText("12.5");
        // A decimal raises the more_than_max_amount alert on the text change alone, before any
        // confirm tap.
        assertEquals(recharge.getString(R.string.more_than_max_amount),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        recharge.findViewById(R.id.tv_recharge_confirm).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // 10100 is a whole hundred but above the limit. The earlier alert is dismissed before the
        // tap, and this refusal shows as a toast.
        amount.setText("10100");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        recharge.findViewById(R.id.tv_recharge_confirm).performClick();
        assertEquals(recharge.getString(R.string.more_than_max_amount), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        amount.setText("\u0661\u0660\u0660"); // 100 in Arabic-Indic digits, as a phone keypad may type it
        recharge.findViewById(R.id.tv_recharge_confirm).performClick();
        Intent ordered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The bean's amount must be exactly 100.0, so these digits are read as a number and not
        // refused.
        assertEquals(100f, ordered.<PayParameterBean>getParcelableExtra("PayParameterBean").getAmount(), 0f);

        amount.setText("300");
        recharge.findViewById(R.id.tv_recharge_confirm).performClick();
        Activity pay = AppDriver.follow(recharge, 200);
        assertEquals(PayActivity.class, pay.getClass());
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals(pay.getString(R.string.activity_recharge_tip3), PackageListActivityTest.nextToast(pay.getString(R.string.pay_order)));
        Order o = AppDriver.cloud.orders().get(0);
        // A recharge order has type BAL and package 0. With no method row tapped, the pay tap goes
        // through Alipay and the order stays UNPAID.
        assertEquals("BAL 0 300.0 ALIPAY UNPAID", o.orderType + " " + o.pkgId + " " + o.amount + " " + o.payType + " " + o.state);
    }
}
