/*
 * Robolectric test of the guide's four pages and its hand-off to MainActivity. Traced through the
 * runs: at 1600 ms page 1 shows with the next button hidden, at 4600 ms page 3 with it shown, at
 * 6100 ms nothing has been started yet, and at 6700 ms Main has been started and the guide is
 * finishing. A second guide then checks that the next button starts Main at once.
 */
package net.zaltatro.uuwifi.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void theFourPagesTurnByThemselvesAndMainOpensAfterTheLastPageOrByTheNextButton() {
        Application app = AppDriver.prepare();
        GuideActivity guide = AppDriver.open(GuideActivity.class, null);
        ViewPager pager = guide.findViewById(R.id.vp_guide_pages);
        View next = guide.findViewById(R.id.ll_guide_next);
        assertEquals(4, pager.getAdapter().getCount());
        AppDriver.run(1600);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        AppDriver.run(3000);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());
        AppDriver.run(1500);
        // The automatic hand-off falls between 6100 and 6700 ms after opening.
        assertNull(shadowOf(app).getNextStartedActivity());
        AppDriver.run(600);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // The started-activity queue was emptied by the read above, so the next read sees only
        // what this second guide starts.
        guide = AppDriver.open(GuideActivity.class, null);
        guide.findViewById(R.id.ll_guide_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
