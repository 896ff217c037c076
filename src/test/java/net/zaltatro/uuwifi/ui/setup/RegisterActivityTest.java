/*
 * Robolectric tests of registering and of the forgot-password flow, from Login through Register
 * and its confirm dialog, Verification and SetPassword. The test opens each screen itself from the
 * intent the previous one started; every controller goes into screens, and retire destroys those
 * that have finished before the next screen opens. The helpers are used in the order requestCode,
 * verify, setPassword, and verify returns null when the code is refused. One test registers a new
 * phone and checks the saved phone and hashed password; the other checks each refusal message.
 */
package net.zaltatro.uuwifi.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.zaltatro.app.util.Md5Util;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * The next intent the app started, or null when none was started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Every controller opened through open, so retire can later pause, stop and destroy those that
     * finished.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Pauses, stops and destroys the screens that finished, as the system does before the next one shows. */
    private void retire() {
        for (ActivityController<?> c : screens) {
            // The isDestroyed check keeps a screen destroyed by an earlier retire call from being
            // destroyed again.
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** From Login's link through Register and its confirm dialog to the Verification screen. */
    private VerificationActivity requestCode(int link, String phone) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.et_login_phonenumber, phone);
        // The phone is typed on Login before the link is tapped; Register's next button is then
        // expected enabled without typing, and the confirm text ends with that number.
        login.findViewById(link).performClick();
        retire();
        RegisterActivity register = open(RegisterActivity.class, next());
        // The title depends on the link: register for tv_register, retrieve_password for any other
        // link.
        assertEquals(login.getString(link == R.id.tv_register ? R.string.register : R.string.retrieve_password),
                ((TextView) register.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(register.findViewById(R.id.bt_register_next).isEnabled());
        register.findViewById(R.id.bt_register_next).performClick();
        AppDriver.until(() -> LoginActivityTest.messageDialog() != null, 8000);
        // The confirm text ends with the code and number, e.g. "+8613912345678".
        assertTrue(LoginActivityTest.dialogText().endsWith("+86" + phone));
        LoginActivityTest.messageDialog().findViewById(R.id.btn_positive).performClick();
        // The positive button sends the request; Register must then finish and toast
        // verify_code_succss.
        AppDriver.until(register::isFinishing, 8000);
        assertEquals(login.getString(R.string.verify_code_succss), ShadowToast.getTextOfLatestToast());
        retire();
        return open(VerificationActivity.class, next());
    }

    private static AlertDialog refusal() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded; only a showing alert of
        // another kind counts as a refusal.
        return d != null && !(d instanceof ProgressDialog) && d.isShowing() ? d : null;
    }

    private SetPasswordActivity verify(VerificationActivity verification, String code) {
        // An earlier refusal is dismissed so the wait below does not end on it.
        if (refusal() != null) {
            refusal().dismiss();
        }
        type(verification, R.id.et_verification_mes, code);
        verification.findViewById(R.id.bt_verification_next).performClick();
        AppDriver.until(() -> verification.isFinishing() || refusal() != null, 8000);
        retire();
        Intent i = next();
        // A refused code leaves Verification open and starts nothing, which callers see as null.
        return i == null ? null : open(SetPasswordActivity.class, i);
    }

    private static void setPassword(SetPasswordActivity set, String pwd, String again) {
        type(set, R.id.et_setpassword_pwd, pwd);
        type(set, R.id.et_setpassword_pwd_again, again);
        set.findViewById(R.id.bt_setpassword_contain).performClick();
    }

    @Test
    public void aNewPhoneRegistersWithTheSmsCodeSetsAPasswordAndLogsIn() {
        AppDriver.prepare();
        VerificationActivity verification = requestCode(R.id.tv_register, "13912345678");
        // The SMS code is looked up by the full number with its "86" prefix.
        SetPasswordActivity set = verify(verification, AppDriver.cloud.lastSmsCode("8613912345678"));
        setPassword(set, "newpass1", "newpass1");
        AppDriver.until(set::isFinishing, 10000);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("8613912345678", PrefsStore.getString("cachevalue", "phonenum", ""));
        // The stored password is the MD5 of what was typed, not the text itself.
        assertEquals(Md5Util.md5("newpass1"), PrefsStore.getString("cachevalue", "pwd", ""));
    }

    @Test
    public void forgotPasswordRefusesAWrongCodeAndPasswordsThatDifferOrBreakTheRule() {
        AppDriver.prepare();
        VerificationActivity verification = requestCode(R.id.tv_forget_pwd, "13800000000");
        String code = AppDriver.cloud.lastSmsCode("8613800000000");
        // The wrong code is chosen to differ from the real one: "2222" if the code is "1111", else
        // "1111".
        assertEquals(null, verify(verification, code.equals("1111") ? "2222" : "1111"));
        assertEquals(AppConfig.getErrorMessageByCode(130025), shadowOf(refusal()).getMessage().toString());

        // The same Verification screen takes the right code after the refusal.
        SetPasswordActivity set = verify(verification, code);
        // Each refused pair only toasts and leaves the screen open, so every attempt reuses it:
        // differing pair gives tip4, five characters tip2, an underscore
        // pwd_contain_letter_number, empty fields tip1.
        setPassword(set, "abc123", "abc124");
        assertEquals(set.getString(R.string.activity_setpassword_tip4), ShadowToast.getTextOfLatestToast());
        setPassword(set, "abc12", "abc12");
        assertEquals(set.getString(R.string.activity_setpassword_tip2), ShadowToast.getTextOfLatestToast());
        setPassword(set, "abc_123", "abc_123");
        assertEquals(set.getString(R.string.pwd_contain_letter_number), ShadowToast.getTextOfLatestToast());
        setPassword(set, "", "");
        assertEquals(set.getString(R.string.activity_setpassword_tip1), ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.iv_register_agreeprotocol).performClick(); // the agreement unticked
        setPassword(set, "abc123", "abc123");
        // With the agreement unticked, even a valid pair only toasts net_tip13 and no screen
        // starts.
        assertEquals(set.getString(R.string.actvity_register_net_tip13), ShadowToast.getTextOfLatestToast());
        assertEquals(null, next());
        // The stored password is expected to be the MD5 of the SMS code, so none of the refused
        // passwords was saved.
        assertEquals(Md5Util.md5(code), PrefsStore.getString("cachevalue", "pwd", ""));
    }
}
