package net.zaltatro.uuwifi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import net.zaltatro.app.util.Md5Util;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AccountControllerTest {

    /**
     * Counts equal entries, for example how many times "POST v2/session" was sent.
     */
    private static int count(String call) {
        return Collections.frequency(AppDriver.cloud.calls(), call);
    }

    /** The account of the seed has logged in once, as LoginActivity logs in. */
    private static Application loggedIn() {
        Application app = AppDriver.prepare();
        // The password goes in as its MD5, and the country code is passed apart from the phone
        // number, which already includes 86.
        new AccountController().login("8613800000000", Md5Util.md5("abc123"), "86");
        // Login finishes on another thread, so the flag is polled for up to 20 s of app time.
        assertTrue(AppDriver.until(AppConfig::isLoggedIn, 20000));
        return app;
    }

    @Test
    public void theFirstStartRegistersTheAppAndASecondStartSkipsIt() {
        Application app = AppDriver.prepare();
        assertEquals(MainActivity.class, AppDriver.follow(AppDriver.open(SplashActivity.class, null), 12000).getClass());
        // Registration counts as done once is_first_create is 1; the count is taken only then, so
        // the second start can be compared with it.
        assertTrue(AppDriver.until(() -> SharedPrefs.getInt(app, "is_first_create", 0) == 1, 20000));
        int created = count("POST v2/app");
        assertEquals(MainActivity.class, AppDriver.follow(AppDriver.open(SplashActivity.class, null), 3000).getClass());
        // An unchanged count shows the second start sent no new app registration.
        assertEquals(created, count("POST v2/app"));
    }

    @Test
    public void aStoredAccountLogsInOnStartAndARejectedPasswordOpensLogin() {
        Application app = loggedIn();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Two sessions are expected: the one from loggedIn and the one started by MainActivity's
        // own login on start.
        assertTrue(AppDriver.until(() -> count("POST v2/session") == 2, 20000));
        assertEquals(1, count("POST v2/app"));
        // The first screen is torn down so that it does not take part in the second start.
        first.pause().stop().destroy();

        AppDriver.cloud.addUser(86, "13800000000", "changed");
        Activity second = AppDriver.open(MainActivity.class, null);
        assertTrue(AppDriver.until(second::isFinishing, 20000));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the login thread clears the account after it has sent the failure
        assertTrue(AppDriver.until(() -> SharedPrefs.getString(app, AppConstants.AccountKeys.phoneNumberKey, "").isEmpty(), 5000));
    }

    @Test
    public void logoutEndsTheSessionAndTheAccountTabDropsTheAccount() {
        Application app = loggedIn();
        Activity main = AppDriver.open(MainActivity.class, null);
        assertTrue(AppDriver.until(() -> count("POST v2/session") == 2, 20000));
        // Switching to the account tab fills tv_account with the stored phone number.
        main.findViewById(R.id.ll_account).performClick();
        AppDriver.run(300);
        assertEquals("Account:  8613800000000", AppDriver.texts(main.findViewById(R.id.tv_account)).trim());

        main.findViewById(R.id.ll_logout).performClick();
        // The unbind row becoming visible is used as the sign that logout has finished.
        assertTrue(AppDriver.until(() -> main.findViewById(R.id.ll_unbind).getVisibility() == View.VISIBLE, 20000));
        assertEquals(1, count("DELETE v2/session"));
        assertFalse(AppConfig.isLoggedIn());
        assertEquals("", SharedPrefs.getString(app, AppConstants.AccountKeys.passwordKey, ""));
        // After logout only the label is left, without a number.
        assertEquals("Account:", AppDriver.texts(main.findViewById(R.id.tv_account)).trim());
    }
}
