/*
 * Checks buying a day rental on DayPackDetailActivity. The start and end dates picked in date
 * dialogs set the total price, and an end before the start is refused with a toast. A valid span
 * opens the pay screen, whose pay button leaves an order in AppDriver.cloud. pick handles one
 * dialog and idles the main looper, so the date has been applied before the next step.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.bean.DayPackageBean.RentInfosBean;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubs.cloud.CloudStandIn.Order;

@RunWith(RobolectricTestRunner.class)
public class DayPackDetailActivityTest {

    /** Taps a date row and picks the day that many days from today. */
    private static void pick(Activity day, int row, int fromToday) {
        day.findViewById(row).performClick();
        // The row tap must have shown a DatePickerDialog as the latest dialog, or the cast throws.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        // Calendar.add rolls over month and year, so +3 days at a month end still gives a real
        // date. MONTH is zero-based, as updateDate expects.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the date listener, such as the price
        // update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDaysPickedSetTheRentalsAmountAndAnEndBeforeTheStartIsRefused() {
        AppDriver.prepare();
        RentInfosBean rent = new RentInfosBean();
        rent.setRentid(201);
        rent.setAreaid("u.as.cn");
        // With this price of 10000 and a span from today to two days later, the total asserted
        // below is 30.
        rent.setPrice(10000);
        Activity day = AppDriver.open(DayPackDetailActivity.class,
                new Intent().setClass(AppDriver.prepare(), DayPackDetailActivity.class).putExtra("extra_day_pack_info", rent));
        pick(day, R.id.ll_time_start, 3);
        // A start in 3 days and an end in 2 days puts the end before the start.
        pick(day, R.id.ll_time_end, 2);
        day.findViewById(R.id.tv_buy_pack).performClick();
        assertEquals(day.getString(R.string.activity_day_pack_detail_error_day), ShadowToast.getTextOfLatestToast());

        // Moving the start to today, with the end still two days on, makes the span valid.
        pick(day, R.id.ll_time_start, 0);
        assertEquals(day.getString(R.string.activity_day_pack_detail_totle_price) + "30" + day.getString(R.string.unit_yuan),
                ((TextView) day.findViewById(R.id.tv_totle_price)).getText().toString());
        day.findViewById(R.id.tv_buy_pack).performClick();
        Activity pay = AppDriver.follow(day, 200);
        pay.findViewById(R.id.btn_pay).performClick();
        // nextToast waits for a toast whose text differs from pay_order and expects it to be tip3.
        assertEquals(day.getString(R.string.activity_recharge_tip3), PackageListActivityTest.nextToast(day.getString(R.string.pay_order)));
        Order o = AppDriver.cloud.orders().get(0);
        // The order must be a RENT of rent id 201 for 30.0 through ALIPAY, still UNPAID.
        assertEquals("RENT 201 30.0 ALIPAY UNPAID", o.orderType + " " + o.pkgId + " " + o.amount + " " + o.payType + " " + o.state);
    }
}
