/*
 * Checks that the user package screen lists, on its month tab, the package just bought from the
 * balance, and that the day tab shows its empty label. Setup reuses AccountPackageActivityTest's
 * purchase flow, so the list reflects the account info fetched there.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserPackageActivityTest {

    @Test
    public void theMonthTabShowsTheAccountsPackagesFromTheLastAccountInfoAndTheEmptyDayTabSaysSo() {
        AccountPackageActivityTest.accountTabAfterBuyingFromTheBalance();
        Activity packs = AppDriver.open(UserPackageActivity.class, null);
        ListView list = packs.findViewById(R.id.lst_pack);
        // Robolectric does not lay out list rows on its own; populateItems adds the adapter's rows
        // as children so their texts can be read.
        shadowOf(list).populateItems();
        String shown = AppDriver.texts(list);
        // The whole shown text is the failure message, so a failed check prints what was listed.
        assertTrue(shown, shown.contains("1GB 30 days") && shown.contains("30"));
        packs.findViewById(R.id.ll_pack_day).performClick();
        assertEquals(View.VISIBLE, packs.findViewById(R.id.tv_lst_empty).getVisibility());
    }
}
