/*
 * Checks that a user whose type is set to "2" can open DeviceOnlineActivity from the Account tab.
 * The activity loads the web console login page and refuses mixed content. After the page reports
 * the login route as finished, the WebView moves on to the device page.
 */
package net.zaltatro.uuwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceOnlineActivityTest {

    @Test
    public void anAdminsAccountRowOpensTheWebConsoleAndMovesOnToItsDevicePage() {
        AppDriver.prepare();
        // The user type is set before the login in accountTab, so the tab sees it when it loads.
        AppDriver.cloud.setUserType("8613800000000", "2");
        Activity main = FlowHistoryActivityTest.accountTab(true);
        main.findViewById(R.id.ll_device_online_manager).performClick();
        Activity screen = AppDriver.follow(main, 1000);
        assertEquals(DeviceOnlineActivity.class, screen.getClass());
        WebView web = screen.findViewById(R.id.web_view);
        assertEquals("https://cn.service.example/vifiwebmin/login?", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode()); // no plain-HTTP script in the signed-in page

        // Calls the WebViewClient's onPageFinished directly with the login route URL, in place of
        // a real page load.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://cn.service.example/vifiwebmin/index#/login");
        assertEquals("https://cn.service.example/vifiwebmin/index#/vsw/viFiDeviceNew", shadowOf(web).getLastLoadedUrl());
    }
}
