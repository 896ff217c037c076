/*
 * Checks AnnouncementActivity's notice list in three cases. Opened from the Account tab, it lists
 * the notices AppDriver.cloud holds, and a pull refresh puts a newly added notice at the top. Once
 * destroyed, it ignores notices that other code fetches. When the cloud refuses the stored login,
 * it shows the copy cached in announcement_temp_file, with a long multi-byte text intact.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.account.ApiRequests;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementActivityTest {

    private static String title(ListView list, int row) {
        // Builds a fresh row view from the adapter and keeps the first line of its texts, which
        // these tests use as the notice title.
        return AppDriver.texts(list.getAdapter().getView(row, null, list)).split("\n")[0];
    }

    @Test
    public void theAccountRowListsTheNoticesAndAPullRefreshBringsTheOneTheCloudAdded() {
        AppDriver.prepare();
        Activity main = FlowHistoryActivityTest.accountTab(false);
        main.findViewById(R.id.rl_announcement_message).performClick();
        Activity screen = AppDriver.follow(main, 1000);
        assertEquals(AnnouncementActivity.class, screen.getClass());
        ListView list = screen.findViewById(R.id.rlv_announcement);
        // The cloud's two notices are listed with Maintenance above Welcome.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Maintenance", title(list, 0));
        assertEquals("Welcome", title(list, 1));

        AppDriver.cloud.addAnnouncement("A", "T", "New tariffs", "Cheaper data in Japan from Monday.");
        ((SmartRefreshLayout) screen.findViewById(R.id.srl_announcement)).autoRefresh();
        AppDriver.run(2000);
        // The newly added notice takes row 0.
        assertEquals("New tariffs", title(list, 0));
    }

    @Test
    public void aClosedScreenNoLongerTakesTheNoticesOthersFetch() {
        AppDriver.prepare();
        // The screen is built without going through the Account tab, so the notices come from the
        // screen's own fetch.
        ActivityController<AnnouncementActivity> c = Robolectric.buildActivity(AnnouncementActivity.class).setup();
        AppDriver.run(2000);
        ListView list = c.get().findViewById(R.id.rlv_announcement);
        assertEquals(2, list.getAdapter().getCount());
        // The back arrow is tapped before the controller runs pause, stop and destroy.
        c.get().findViewById(R.id.iv_left).performClick();
        c.pause().stop().destroy();

        AppDriver.cloud.addAnnouncement("A", "T", "New tariffs", "Cheaper data in Japan from Monday.");
        // A fetch made elsewhere after the destroy; the old list's adapter must still hold 2 rows
        // afterwards.
        new ApiRequests().getAnnouncement(); // as the home page does
        AppDriver.run(2000);
        assertEquals(2, list.getAdapter().getCount());
    }

    /** The cached copy holds a long notice in Chinese (well over 1 KB of UTF-8). */
    @Test
    public void aRefusedFetchShowsTheCachedNoticesUnbroken() {
        AppDriver.prepare();
        // 400 copies of an 8-character phrase give 3200 characters. Each character takes 3 bytes
        // in UTF-8, so the text is 9600 bytes.
        String text = String.join("", Collections.nCopies(400, "本周末流量翻倍。"));
        AppDriver.cloud.addAnnouncement("A", "T", "流量", text);
        FlowHistoryActivityTest.accountTab(true);
        // The cache file must be written before the cloud starts refusing the password.
        AppDriver.until(() -> !AppUtils.readStringFromFile("announcement_temp_file").isEmpty(), 8000); // the home page's fetch has cached them
        AppDriver.cloud.addUser(86, "13800000000", "changed"); // the cloud now refuses the stored password
        Activity screen = AppDriver.open(AnnouncementActivity.class, null);
        ListView list = screen.findViewById(R.id.rlv_announcement);
        // Waits up to 8 s of app time for rows loaded from the cache.
        AppDriver.until(() -> list.getAdapter().getCount() > 0, 8000);
        View row = list.getAdapter().getView(0, null, list);
        // Compares the whole text, so any cut or broken character at a byte boundary fails the
        // test.
        assertEquals(text, ((TextView) row.findViewById(R.id.tv_announcement_content)).getText().toString());
    }
}
