/*
 * Robolectric test of the country picker that Login starts for a result. It checks the list of 17
 * countries, the side bar jump to a letter, search filtering including a clear while a filter
 * still runs, the chosen country coming back to Login, and a login with that country's code saved
 * as the phone number's prefix.
 */
package net.zaltatro.uuwifi.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.zaltatro.app.country.CountryManager;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CountriesListActivityTest {

    private static View row(ListView list, int position) {
        // A fresh row is built with no convertView, so it shows the adapter's data at that
        // position even if the row is not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aCountryPickedWithTheSideBarAndSearchIsReturnedToLoginAndItsCodeUsed() {
        Application app = AppDriver.prepare();
        AppDriver.cloud.addUser(81, "9012345678", "abc123");
        CountryManager.getInstance().parseCountries(); // as LinphoneService loads it at start
        LoginActivity login = AppDriver.open(LoginActivity.class, null);
        login.findViewById(R.id.tv_login_country).performClick();
        // The intent Login started for a result is used twice: to open the picker and to deliver
        // the picker's result back by the same request.
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        CountriesListActivity picker = AppDriver.open(CountriesListActivity.class, pick.intent);
        AppDriver.run(200);

        ListView list = picker.findViewById(R.id.lv_activity_countrieslist_listview);
        assertEquals(17, list.getAdapter().getCount());
        assertEquals("China(+86)", ((TextView) row(list, 1).findViewById(R.id.tv_country_name)).getText().toString());
        // Row 1, China, is shown with the selected drawable before any pick.
        assertEquals(R.drawable.circle_selected, shadowOf(((ImageView) row(list, 1).findViewById(R.id.iv_selected)).getDrawable()).getCreatedFromResId());

        View bar = picker.findViewById(R.id.side_bar);
        long t = SystemClock.uptimeMillis();
        // The touch lands at 9.5/27 of the bar's height, the middle of band 9 of 27 equal bands
        // counted from 0, which the assertion expects to select J.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 9.5f / 27, 0));
        AppDriver.run(200);
        assertEquals("J", ((TextView) picker.findViewById(R.id.tv_char)).getText().toString());
        // The list has scrolled so Japan is the first visible row.
        assertEquals("Japan(+81)", ((TextView) row(list, list.getFirstVisiblePosition()).findViewById(R.id.tv_country_name)).getText().toString());

        EditText search = picker.findViewById(R.id.searchField);
        search.setText("J");
        AppDriver.run(300);
        search.setText("Ja"); // while its filter runs, the list and its adapter still agree
        // Counts are compared right after the text change and before any run, while the filter for
        // "Ja" is still pending.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        search.setText(""); // cleared before that filter ends: the full list stays
        AppDriver.run(300);
        // After the clear has settled, all 17 rows are back.
        assertEquals(17, list.getAdapter().getCount());

        search.setText("Jap");
        AppDriver.run(300);
        // "Jap" narrows the list to one row.
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.rl_country).performClick();
        // A row tap alone does not finish the picker; the ensure button does, with result code
        // 211.
        picker.findViewById(R.id.btn_ensure).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(211, shadowOf(picker).getResultCode());
        // Robolectric does not hand results back by itself, so receiveResult gives Login the
        // picker's code and intent.
        shadowOf(login).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Japan(+81)", ((TextView) login.findViewById(R.id.tv_login_country)).getText().toString());

        // The started-activity queue is drained so the next read after the login finds
        // MainActivity and not the earlier picker.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the picker, started for result
        }
        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText("9012345678");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("abc123");
        assertTrue(login.findViewById(R.id.bt_login_contain).isEnabled());
        login.findViewById(R.id.bt_login_contain).performClick();
        AppDriver.until(login::isFinishing, 8000);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The saved phone is the country code before the typed number: "81" + "9012345678" =
        // "819012345678".
        assertEquals("819012345678", PrefsStore.getString("cachevalue", "phonenum", ""));
    }
}
