/*
 * Checks changing the password from the Account tab. fromAccountRow logs in, opens MainActivity,
 * taps a row on the Account tab and opens the first non-main screen that tap started. alter fills
 * the three fields, taps confirm and waits for a new toast or dialog. The tests cover a repeat
 * that differs, a wrong old password and a success, checking the cached password hash in
 * PrefsStore and the count of POST v2/session calls.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.zaltatro.app.util.Md5Util;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.account.AccountController;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivityTest;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlterPasswordActivityTest {

    /** Logged in as the seeded user, the Account tab's row is tapped; the screen it starts is opened. */
    static Activity fromAccountRow(int row) {
        AppDriver.prepare();
        // The password is passed as its MD5, the same form later compared with the cached "pwd"
        // value.
        new AccountController().login("8613800000000", Md5Util.md5("abc123"), "86");
        // A non-empty cached phonenum marks the login as done. The wait allows up to 8 s of app
        // time.
        AppDriver.until(() -> !PrefsStore.getString("cachevalue", "phonenum", "").isEmpty(), 8000);
        MainActivity main = AppDriver.open(MainActivity.class, null);
        AppDriver.run(1500);
        main.findViewById(R.id.ll_account).performClick();
        AppDriver.run(1500);
        main.findViewById(row).performClick();
        Intent next;
        // Drains the started intents in order and skips those for MainActivity, which was opened
        // above. It opens the first other intent, or returns null if the row started nothing else.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (!next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return open(next);
            }
        }
        return null;
    }

    /**
     * Loads the activity class named by the intent's component, so whichever screen the row starts
     * is opened with its own extras.
     */
    private static Activity open(Intent i) {
        try {
            return AppDriver.open(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the old, new and repeated passwords, taps confirm and waits up to 8 s of app time for a
     * message dialog or a new toast.
     */
    private static void alter(Activity a, String old, String pwd, String again) {
        ((EditText) a.findViewById(R.id.et_alterpassword_oldpwd)).setText(old);
        ((EditText) a.findViewById(R.id.et_alterpassword_newpwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.et_alterpassword_newpwd_again)).setText(again);
        // Dismisses any dialog left from an earlier step; otherwise the wait would end at once on
        // that old dialog.
        if (LoginActivityTest.messageDialog() != null) {
            LoginActivityTest.messageDialog().dismiss();
        }
        // Toasts are counted before the tap, so the wait needs a new toast and is not satisfied by
        // an earlier one with the same text.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(R.id.bt_alterpassword_contain).performClick();
        AppDriver.until(() -> LoginActivityTest.messageDialog() != null || ShadowToast.shownToastCount() > toasts, 8000);
    }

    @Test
    public void theStandInChecksTheOldPasswordAndTheNewOneLogsIn() {
        Activity alter = fromAccountRow(R.id.ll_pwd_change);
        assertEquals(AlterPasswordActivity.class, alter.getClass());
        // A repeat that differs from the new password is answered with the tip3 toast.
        alter(alter, "abc123", "newpass1", "newpass2");
        assertEquals(alter.getString(R.string.activity_alterpassword_tip3), ShadowToast.getTextOfLatestToast());

        // A wrong old password shows the message AppConfig maps to error code 130031, and the
        // cached hash stays that of abc123.
        alter(alter, "abc999", "newpass1", "newpass1");
        assertEquals(AppConfig.getErrorMessageByCode(130031), LoginActivityTest.dialogText());
        assertEquals(Md5Util.md5("abc123"), PrefsStore.getString("cachevalue", "pwd", ""));

        // With valid inputs the success dialog appears, the activity finishes within 6 s, and
        // PrefsStore then holds the MD5 of newpass1.
        alter(alter, "abc123", "newpass1", "newpass1");
        assertEquals(alter.getString(R.string.alter_pwd_success), LoginActivityTest.dialogText());
        AppDriver.until(alter::isFinishing, 6000);
        assertTrue(alter.isFinishing());
        assertEquals(Md5Util.md5("newpass1"), PrefsStore.getString("cachevalue", "pwd", ""));
    }

    @Test
    public void theSuccessDialogsButtonLogsInOnceWithTheNewPassword() {
        Activity alter = fromAccountRow(R.id.ll_pwd_change);
        alter(alter, "abc123", "newpass1", "newpass1");
        // Session posts are counted after the change, so only the logins caused by the button are
        // measured.
        long logins = AppDriver.cloud.calls().stream().filter("POST v2/session"::equals).count();
        LoginActivityTest.messageDialog().findViewById(R.id.btn_positive).performClick();
        AppDriver.until(alter::isFinishing, 6000);
        AppDriver.run(3000);
        assertTrue(alter.isFinishing());
        // After 3 s more of app time there must be exactly one more POST v2/session, so the button
        // logs in once and not twice.
        assertEquals(logins + 1, AppDriver.cloud.calls().stream().filter("POST v2/session"::equals).count());
    }
}
