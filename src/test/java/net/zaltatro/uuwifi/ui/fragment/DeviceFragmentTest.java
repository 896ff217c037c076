/*
 * Robolectric tests of MainActivity's Device tab against the test router held by AppDriver.
 * deviceTab opens Main, taps the Device tab and waits for the status to arrive, and openRow builds
 * on it to reach the screen a dashboard row opens. The tests change keys in
 * AppDriver.router.state() and only then wait with run or until, because the shown values can
 * change only after the app reads the router again. text reads any TextView by id and is shared
 * with other tests in the package.
 */
package net.zaltatro.uuwifi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {

    /** Main on the Device tab, after the router's status has come in. */
    public static Activity deviceTab() {
        // The driver is prepared before Main is opened, the same order every test in this package
        // uses.
        AppDriver.prepare();
        Activity main = AppDriver.open(MainActivity.class, null);
        // The tab is switched by clicking its ll_device container, as a user tap would.
        main.findViewById(R.id.ll_device).performClick();
        AppDriver.run(1500);
        return main;
    }

    /** The device screen a tap on the dashboard row opens. */
    public static Activity openRow(int rowId) {
        Activity main = deviceTab();
        main.findViewById(rowId).performClick();
        // The activity that AppDriver.follow gives after the row tap is returned, not Main itself,
        // so callers get the opened device screen.
        return AppDriver.follow(main, 200);
    }

    static String text(Activity a, int id) {
        // The cast means an id of a view that is not a TextView throws ClassCastException, and an
        // id missing from the layout throws NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theRoutersStatusIsShownAndAChangeShowsAfterTheNextPoll() {
        Activity main = deviceTab();
        assertEquals("80", text(main, R.id.tv_power));
        assertEquals("1.0.25", text(main, R.id.tv_version));
        assertEquals(main.getString(R.string.activity_device_info_string2), text(main, R.id.tv_operator));
        assertEquals(main.getString(R.string.popwindow_uuwifi_network_4g), text(main, R.id.tv_bands));
        assertEquals("3", text(main, R.id.tv_wifi));
        assertEquals(main.getString(R.string.firstmnc_auto_select), text(main, R.id.tv_select_net));
        assertEquals(main.getString(R.string.activity_deivce_string7), text(main, R.id.tv_internet_mode));
        // The router's first recorded command must contain GET, so the status is read before
        // anything else is sent.
        assertTrue(AppDriver.router.commands().get(0).contains("GET"));

        // All four status keys change together, so the 5000 ms run must cover at least one new
        // read for every one of them to show.
        AppDriver.router.state().put("battery", 35);
        AppDriver.router.state().put("ispid", 46001);
        AppDriver.router.state().put("nettype", 3);
        AppDriver.router.state().put("powermode", 1800);
        AppDriver.run(5000);
        assertEquals("35", text(main, R.id.tv_power));
        assertEquals(main.getString(R.string.activity_device_info_string1), text(main, R.id.tv_operator));
        assertEquals(main.getString(R.string.popwindow_uuwifi_network_3g), text(main, R.id.tv_bands));
        // The new powermode value is expected to put power_mode_tip into tv_device_control.
        assertEquals(main.getString(R.string.power_mode_tip), text(main, R.id.tv_device_control));

        // the router switched off, then on again
        AppDriver.router.state().put("power", "off");
        // The wait ends as soon as the empty view shows or after 40000 ms; the assertion after it
        // repeats the check, so the test fails if the view never showed within the limit.
        AppDriver.until(() -> main.findViewById(R.id.tv_device_info_empty).getVisibility() == View.VISIBLE, 40000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_device_info_empty).getVisibility());
        // With the router off, the version falls back to "--".
        assertEquals("--", text(main, R.id.tv_version));
        AppDriver.router.state().put("power", "on");
        // Once power is back on, the version "1.0.25" must return within 15000 ms.
        AppDriver.until(() -> text(main, R.id.tv_version).equals("1.0.25"), 15000);
        assertEquals("1.0.25", text(main, R.id.tv_version));
    }

    @Test
    public void aRouterOfAnotherMakerIsShownAsNoDeviceUntilItAnswersAsOurs() {
        AppDriver.prepare();
        // oemname is set before Main opens, so the very first status read already sees the other
        // maker.
        AppDriver.router.state().put("oemname", "OtherMaker");
        Activity main = AppDriver.open(MainActivity.class, null);
        main.findViewById(R.id.ll_device).performClick();
        AppDriver.run(1500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_device_info_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_device_info).getVisibility());
        assertEquals("--", text(main, R.id.tv_version));

        // With an empty oemname the next read within 5000 ms is accepted: the empty view hides and
        // the version appears.
        AppDriver.router.state().put("oemname", "");
        AppDriver.run(5000);
        assertEquals(View.GONE, main.findViewById(R.id.tv_device_info_empty).getVisibility());
        assertEquals("1.0.25", text(main, R.id.tv_version));
    }
}
