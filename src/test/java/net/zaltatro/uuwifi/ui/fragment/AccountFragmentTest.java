/*
 * Tests the account tab of the main screen for a logged-in user: balance, bound router and
 * package, a pull to refresh after the router is unbound on the cloud, logout, and the bind and
 * unbind dialogs with their input checks. loggedIn signs in through AccountController and can bind
 * the router through ApiRequests, both against the cloud in AppDriver. accountTab then opens
 * MainActivity and waits for the tab to fill. until and loggedIn are package-visible.
 */
package net.zaltatro.uuwifi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.zaltatro.app.util.Md5Util;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.account.AccountController;
import net.zaltatro.uuwifi.account.ApiRequests;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    /**
     * The seeded user id and router id; the router id's last eight digits, "78901234", are what
     * the bind dialog and the bind line show.
     */
    private static final String UID = "8613800000000", VID = "862345678901234";

    /** Lets the app run until done holds (the stand-ins answer on real threads). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Every wait in these helpers uses the same 20 s limit.
        AppDriver.until(done, 20000);
    }

    /** The seeded user logged in through the app's own request, and the seeded router bound to it when asked. */
    static void loggedIn(boolean bound) throws InterruptedException {
        AppDriver.prepare();
        // The password goes out as its MD5, together with the country code "86".
        new AccountController().login(UID, Md5Util.md5("abc123"), "86");
        // Login counts as done once the country code is cached in preferences.
        until(() -> "86".equals(PrefsStore.getString("cachevalue", AppConstants.AccountKeys.countryCodeKey, "")));
        if (bound) {
            // Binding counts as done once the cloud lists a device for the user.
            new ApiRequests().bindDevice(VID, "123456");
            until(() -> !AppDriver.cloud.boundDevices(UID).isEmpty());
        }
    }

    private static Activity accountTab(boolean bound) throws InterruptedException {
        loggedIn(bound);
        Activity main = AppDriver.open(MainActivity.class, null);
        main.findViewById(R.id.ll_account).performClick();
        // The tab is ready when the balance shows and, for a bound user, the package line as well.
        until(() -> text(main, R.id.tv_balance).length() > 0 && (!bound || text(main, R.id.tv_package_info).length() > 0));
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps bind/unbind, types the device id when given, confirms the dialog and returns what the id field held. */
    private static String bindOrUnbind(Activity main, String typed) throws InterruptedException {
        main.findViewById(R.id.tv_bind_or_unbind).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText id = dialog.findViewById(R.id.et_device);
        // Only the bind dialog has the id field, so for the unbind dialog the result is null.
        String shown = id == null ? null : id.getText().toString();
        if (typed != null) {
            id.setText(typed);
        }
        // Clearing the toasts lets the wait below see only the toast this confirm produces.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        AppDriver.run(1000);
        return shown;
    }

    @Test
    public void theTabShowsBalanceAndPackagesOfTheLoggedInUserAndAfterLogoutOffersLogin() throws InterruptedException {
        Activity main = accountTab(true);
        // The account line carries two spaces between the label and the id.
        assertEquals("Account:  " + UID, text(main, R.id.tv_account));
        assertEquals("1.50 yuan", text(main, R.id.tv_balance));
        assertEquals("UUWiFi78901234", text(main, R.id.tv_bind_account));
        assertTrue(text(main, R.id.tv_package_info).startsWith("Used: 216M "));
        // While logged in, the row that offers login is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ll_unbind).getVisibility());

        // the router unbound elsewhere (the cloud as seeded), then a pull to refresh
        AppDriver.cloud.reset();
        ((SmartRefreshLayout) main.findViewById(R.id.refresh_layout)).autoRefresh();
        // The refresh has to pick up the unbinding done on the cloud: the button goes back to
        // offering bind and the package line empties.
        until(() -> text(main, R.id.tv_bind_or_unbind).equals(main.getString(R.string.bind_device)));
        until(() -> text(main, R.id.tv_package_info).isEmpty());
        assertEquals("", text(main, R.id.tv_package_info));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_my_package).findViewById(R.id.tv_buy_package).getVisibility());
        main.findViewById(R.id.ll_my_package).performClick();
        // With no package, tapping the row starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        main.findViewById(R.id.tv_bind_or_unbind).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.et_device)); // the bind dialog, not the unbind one
        dialog.dismiss();

        main.findViewById(R.id.ll_logout).performClick();
        // Logout is complete when the login row shows again; the bind info is hidden.
        until(() -> main.findViewById(R.id.ll_unbind).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_bind_info).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_unbind).getVisibility());
        main.findViewById(R.id.ll_unbind).performClick();
        // The login row opens LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDialogsBindAndUnbindTheConnectedRouterAndAnUnknownIdIsRefusedWithTheServersMessage() throws InterruptedException {
        Activity main = accountTab(false);
        // With nothing bound, the bind dialog comes prefilled with "78901234", the connected
        // router's id tail, and confirming binds VID.
        assertEquals("78901234", bindOrUnbind(main, null));
        assertEquals(main.getString(R.string.activity_uuwifidevice_tip4), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(VID), AppDriver.cloud.boundDevices(UID));
        assertEquals(main.getString(R.string.cancel_bind), text(main, R.id.tv_bind_or_unbind));
        assertEquals("UUWiFi78901234", text(main, R.id.tv_bind_account));

        // The same button now opens the unbind dialog, and confirming clears the binding and the
        // bind line.
        bindOrUnbind(main, null);
        assertEquals(main.getString(R.string.toast_device_related_success), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.cloud.boundDevices(UID).isEmpty());
        assertEquals(main.getString(R.string.bind_device), text(main, R.id.tv_bind_or_unbind));
        assertEquals("", text(main, R.id.tv_bind_account));

        // Eight digits that match no device get the server's message, seven digits fail the length
        // check and a blank fails the empty check; none of them binds anything.
        bindOrUnbind(main, "12345678");
        assertEquals(main.getString(R.string.code_message_device_not_exist), ShadowToast.getTextOfLatestToast());
        bindOrUnbind(main, "8901234");
        assertEquals(main.getString(R.string.fragment_account_bind_device_vid_length_error), ShadowToast.getTextOfLatestToast());
        bindOrUnbind(main, " ");
        assertEquals(main.getString(R.string.toast_device_vid), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.cloud.boundDevices(UID).isEmpty());
    }
}
