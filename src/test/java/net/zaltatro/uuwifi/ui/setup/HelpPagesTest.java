/*
 * Robolectric tests of the help and agreement pages. assetOpenedBy follows a Login link to the
 * screen it starts, reads its WebView's last URL and checks that the URL points at a packaged
 * asset that exists and is not empty. The other test opens the login help and forgot-password
 * screens directly and checks their titles, pages and the way back.
 */
package net.zaltatro.uuwifi.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    /** The page a link of the login screen opens, checked to be a packaged asset. */
    private static String assetOpenedBy(int link, int webView) throws Exception {
        // A new Login is opened for each call, so one link's click never sees the screen left by
        // the previous call.
        LoginActivity login = AppDriver.open(LoginActivity.class, null);
        login.findViewById(link).performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The screen class is taken from the started intent, so this works for any link whatever
        // activity it opens.
        Activity page = AppDriver.open(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
        // the code's URLs carry a blank at each end, which URL parsing strips
        String url = shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl().trim();
        assertTrue(url.startsWith("file:///android_asset/"));
        // The prefix is cut off to get the asset path; open throws IOException for a missing
        // asset, failing the test, and available() > 0 rules out an empty file.
        assertTrue(page.getAssets().open(url.substring("file:///android_asset/".length())).available() > 0);
        return url;
    }

    @Test
    public void helpAndServiceAgreementLinksShowTheirAssetPages() throws Exception {
        AppDriver.prepare();
        assertEquals("file:///android_asset/uuwifiHelp_en_US.html", assetOpenedBy(R.id.tv_login_help, R.id.wv_activity_help));
        assertEquals("file:///android_asset/uuwifiProtocol_zh_CN.html", // the app language setting, "default" = zh_CN
                assetOpenedBy(R.id.tv_register_attendant_detail, R.id.wb_register_attendant_detail));
    }

    @Test
    public void loginHelpAndForgotPasswordHelpShowTheirPagesAndLeadBack() {
        AppDriver.prepare();
        Login_HelpActivity loginHelp = AppDriver.open(Login_HelpActivity.class, null);
        // The title is found among all texts under the window's decor view rather than by id.
        assertTrue(AppDriver.texts(loginHelp.getWindow().getDecorView()).contains("Login help"));
        assertEquals("file:///android_asset/uuwifiHelp_en_US.html",
                shadowOf((WebView) loginHelp.findViewById(R.id.wb_login_help)).getLastLoadedUrl());
        loginHelp.findViewById(R.id.ib_login_help_back).performClick();
        // The back button of login help starts LoginActivity instead of only finishing.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loginHelp).getNextStartedActivity().getComponent().getClassName());

        Help_ForgetpwdActivity forgot = AppDriver.open(Help_ForgetpwdActivity.class, null);
        assertTrue(AppDriver.texts(forgot.getWindow().getDecorView()).contains("Forgot password"));
        // The hardware back key leaves the forgot-password screen open; only its own back button
        // finishes it.
        forgot.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(forgot.isFinishing());
        forgot.findViewById(R.id.ib_help_forgetpwd_back).performClick();
        assertTrue(forgot.isFinishing());
    }
}
