/*
 * Robolectric tests of MainActivity's Home tab. The first sets up a logged-in account with one
 * notice and two banners, waits for the notice, package, account and week chart to load, then
 * checks that a pull to refresh does not add the banners twice. The second checks the chart's y
 * labels under a locale whose decimal mark is a comma. Both change a JVM-wide default, the time
 * zone or the locale, and put it back in finally so later tests in the same JVM see the usual
 * default.
 */
package net.zaltatro.uuwifi.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheUsersPackageTheNewestNoticeAndTheRoutersWeekOfUsage() throws InterruptedException {
        // The old zone is kept so finally can restore it whether or not the assertions pass.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the app counts days in UTC+8
        try {
            AccountFragmentTest.loggedIn(true);
            // The "A" entry is what tv_scroll_message is expected to show, and the two "B" entries
            // are the banner URLs the refresh check expects.
            AppDriver.cloud.addAnnouncement("A", "T", "Free data", "Double data this weekend.");
            AppDriver.cloud.addAnnouncement("B", "M", "Banner 1", "http://m.help.example/b1.png");
            AppDriver.cloud.addAnnouncement("B", "M", "Banner 2", "http://m.help.example/b2.png");
            Activity main = AppDriver.open(MainActivity.class, null);
            View chart = main.findViewById(R.id.cv_week_flow);
            // Four conditions must hold at once: a notice is shown, the connected row is visible,
            // and the chart's private data array is set with a nonzero last day. data is checked
            // for null before index 6 is read, since the reflective read can see it unset.
            AccountFragmentTest.until(() -> text(main, R.id.tv_scroll_message).length() > 0
                    && main.findViewById(R.id.ll_connected).getVisibility() == View.VISIBLE
                    && ReflectionHelpers.getField(chart, "data") != null
                    && ((int[]) ReflectionHelpers.getField(chart, "data"))[6] != 0);

            assertEquals("Double data this weekend.", text(main, R.id.tv_scroll_message));
            assertEquals(View.VISIBLE, main.findViewById(R.id.ll_connected).getVisibility());
            assertEquals("1GB 30 days", text(main, R.id.tv_package_name));
            assertEquals("832", text(main, R.id.tv_flow_count)); // MB; the Device tab shows 832277 KB as 832M
            assertEquals("8613800000000", text(main, R.id.tv_account_name));
            int[] week = ReflectionHelpers.getField(chart, "data");
            // Seven daily values in the order the chart keeps them, the last being the one the
            // wait above needs nonzero.
            assertArrayEquals(new int[] {37, 29, 21, 43, 35, 27, 20}, week);

            // a pull to refresh brings the same banners, shown once
            ((SmartRefreshLayout) main.findViewById(R.id.refresh_view)).autoRefresh();
            AppDriver.run(2500);
            assertEquals(Arrays.asList("http://m.help.example/b2.png", "http://m.help.example/b1.png"),
                    ReflectionHelpers.getField(((ViewPager) main.findViewById(R.id.auto_paly)).getAdapter(), "imageUrls"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void homeOpensWithItsChartUnderACommaDecimalLocale() {
        Locale locale = Locale.getDefault();
        // GERMANY writes decimals with a comma, yet label 3 must read "0.01" with a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            AppDriver.prepare();
            Activity main = AppDriver.open(MainActivity.class, null);
            String[] labels = ReflectionHelpers.getField(main.findViewById(R.id.cv_week_flow), "yLabels");
            assertEquals("0.01", labels[3]);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
