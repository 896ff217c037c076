/*
 * Robolectric tests of the login screen, with helpers that RegisterActivityTest also uses. login
 * types a phone and password, taps the button and waits until one of three outcomes shows: a
 * message dialog, the screen finishing, or a new toast. messageDialog finds the app's message
 * dialog among the shown dialogs and dialogText reads its text. The tests cover a good login, each
 * message an error gives, and a login after the screen went through a full restart.
 */
package net.zaltatro.uuwifi.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static void login(Activity login, String phone, String pwd) {
        // A dialog left from the previous attempt is dismissed first, otherwise the wait below
        // would end at once on the old one.
        Dialog shown = messageDialog();
        if (shown != null) {
            shown.dismiss();
        }
        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
        // The toast count is taken before the click, so only a toast shown by this attempt ends
        // the wait.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.bt_login_contain).performClick();
        AppDriver.until(() -> messageDialog() != null || login.isFinishing() || ShadowToast.shownToastCount() > toasts, 8000);
    }

    /** The app's message dialog (TipDialog) while shown, else null. */
    public static Dialog messageDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // isShowing skips dialogs shown earlier and since dismissed, and tv_msg tells the
            // message dialog from other dialogs.
            if (d.isShowing() && d.findViewById(R.id.tv_msg) != null) {
                return d;
            }
        }
        return null;
    }

    public static String dialogText() {
        Dialog d = messageDialog();
        // An empty string when no dialog shows lets callers compare text without a null check.
        return d == null ? "" : ((TextView) d.findViewById(R.id.tv_msg)).getText().toString();
    }

    @Test
    public void aRegisteredPhoneAndPasswordLogInAndReturnToMain() {
        Application app = AppDriver.prepare();
        LoginActivity login = AppDriver.open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText("1380000000");
        assertTrue(!login.findViewById(R.id.bt_login_contain).isEnabled());
        login(login, "13800000000", "abc123");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The saved phone is the code before the number: "86" + "13800000000" = "8613800000000".
        assertEquals("8613800000000", PrefsStore.getString("cachevalue", "phonenum", ""));
        assertEquals("86", PrefsStore.getString("cachevalue", "ccode", ""));
    }

    @Test
    public void emptyFieldsWrongPasswordAndUnknownPhoneGiveTheCodesMessages() {
        AppDriver.prepare();
        // setup() runs the screen up to resume, and the controller is kept so the lifecycle can be
        // driven again below.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        login(login, "", "abc123");
        // An empty phone toasts phoneerror and an empty password toasts pwderror; neither shows a
        // dialog.
        assertEquals(login.getString(R.string.actvity_login_phoneerror), ShadowToast.getTextOfLatestToast());
        login(login, "13800000000", "");
        assertEquals(login.getString(R.string.actvity_login_pwderror), ShadowToast.getTextOfLatestToast());

        login(login, "13800000000", "wrong1");
        assertEquals(login.getString(R.string.actvity_login_tip122), dialogText());
        // A wrong password clears only the password field and keeps the phone.
        assertEquals("", ((EditText) login.findViewById(R.id.et_login_pwd)).getText().toString());
        assertEquals("13800000000", ((EditText) login.findViewById(R.id.et_login_phonenumber)).getText().toString());

        login(login, "13911112222", "abc123");
        // An unknown phone clears the phone field and the screen stays open.
        assertEquals(login.getString(R.string.actvity_login_tip121), dialogText());
        assertEquals("", ((EditText) login.findViewById(R.id.et_login_phonenumber)).getText().toString());
        assertTrue(!login.isFinishing());

        login.findViewById(R.id.tv_register_attendant_detail).performClick(); // the agreement page, and back
        // After a full pause to resume cycle, a wrong password must still bring up the tip122
        // dialog.
        screen.pause().stop().restart().start().resume();
        login(login, "13800000000", "wrong1");
        assertEquals(login.getString(R.string.actvity_login_tip122), dialogText());
    }
}
