/*
 * Checks the day-usage history of the bound router. accountTab, also used by other tests, can log
 * in and bind a device through the app's own requests, waiting on their effects, and then opens
 * MainActivity on the Account tab. The test lists seven days matching the week chart in reverse
 * order. It then checks that loading more, and a broadcast reply with nothing older, both end with
 * the no-more-data toast without another request.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.zaltatro.app.util.Md5Util;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.account.AccountController;
import net.zaltatro.uuwifi.account.ApiRequests;
import net.zaltatro.uuwifi.bean.DayUsageBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FlowHistoryActivityTest {

    /** After AppDriver.prepare(): the seeded user logged in and the seeded router bound through the app's own requests (if asked), then Main on the Account tab. */
    static Activity accountTab(boolean loggedIn) {
        if (loggedIn) {
            new AccountController().login("8613800000000", Md5Util.md5("abc123"), "86");
            // Polls up to 600 times in 100 ms steps, about 60 s of app time, until a password hash
            // is cached.
            for (int i = 0; i < 600 && PrefsStore.getString("cachevalue", "pwd", "").isEmpty(); i++) {
                AppDriver.run(100);
            }
            // The wait after this call ends once the cloud lists a bound device for the account.
            new ApiRequests().bindDevice("862345678901234", "123456");
            for (int i = 0; i < 600 && AppDriver.cloud.boundDevices("8613800000000").isEmpty(); i++) {
                AppDriver.run(100);
            }
        }
        Activity main = AppDriver.open(MainActivity.class, null);
        main.findViewById(R.id.ll_account).performClick();
        // 3 s of app time lets the tab's own requests return before the caller reads it.
        AppDriver.run(3000);
        return main;
    }

    /** The weekly chart counts days in China time (UTC+8), as the cloud dates them. */
    @Test
    public void theAccountRowListsAndChartsTheRoutersDayUsageAndLoadingMoreStopsAtTheEnd() {
        // The old default zone is saved here and restored in finally, so other tests keep their
        // zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            AppDriver.prepare();
            Activity main = accountTab(true);
            main.findViewById(R.id.ll_flow_history).performClick();
            Activity screen = AppDriver.follow(main, 2000);
            assertEquals(FlowHistoryActivity.class, screen.getClass());
            assertTrue(((TextView) screen.findViewById(R.id.tv_account)).getText().toString().endsWith("8613800000000"));
            TextView sum = screen.findViewById(R.id.tv_sum);
            // A sum text ending in "(7)" shows that seven days are loaded; the wait allows up to 8
            // s.
            assertTrue(AppDriver.until(() -> sum.getText().toString().endsWith("(7)"), 8000));
            ListView list = screen.findViewById(R.id.lv_history_flow);
            // data is the chart's private int array, read by reflection. List row i must match
            // week[6 - i], so row 0 is compared with week[6].
            int[] week = ReflectionHelpers.getField(main.findViewById(R.id.cv_week_flow), "data");
            assertEquals(7, list.getAdapter().getCount());
            for (int i = 0; i < 7; i++) {
                // The row's texts after the first line must be the usage with "M" and a trailing
                // newline. The split limit of 2 keeps the later lines together.
                assertEquals(week[6 - i] + "M\n", AppDriver.texts(list.getAdapter().getView(i, null, list)).split("\n", 2)[1]);
            }

            ((SmartRefreshLayout) screen.findViewById(R.id.rlv_history_flow)).autoLoadmore();
            AppDriver.run(2000);
            assertEquals(screen.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
            assertEquals(7, list.getAdapter().getCount());

            // A reply without its total (read as 0) and nothing older also ends the loading.
            ArrayList<DayUsageBean.UsageBean> rows = new ArrayList<>();
            // Copies the rows in reverse adapter order, item 6 down to 0, to build a reply by
            // hand.
            for (int i = 6; i >= 0; i--) {
                rows.add((DayUsageBean.UsageBean) list.getAdapter().getItem(i));
            }
            // dayUsage requests are counted first, so the final check shows that the broadcast
            // caused no new request.
            long asked = AppDriver.cloud.calls().stream().filter(c -> c.endsWith("dayUsage")).count();
            // Clears the toasts, so the earlier no_more_data toast cannot satisfy the next
            // assertion.
            ShadowToast.reset();
            // The broadcast carries the rows but no total extra.
            LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("ACTION_DAY_USAGE_SUCCESS").putParcelableArrayListExtra("KEY_DAY_USAGE", rows));
            AppDriver.run(2000);
            assertEquals(screen.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
            // The request count is unchanged, so the app did not ask for an older page.
            assertEquals(asked, AppDriver.cloud.calls().stream().filter(c -> c.endsWith("dayUsage")).count());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
