/*
 * Robolectric test of MainActivity in its shop page mode. Main is built step by step with an
 * ActivityController: after create, the private inner class ShopPageMode is constructed by
 * reflection, stored in mFragmentMode and its initNavBar called, and only then are start, resume
 * and focus run. The test then checks that the webview fragment loads the help page, that the
 * title opens the device fragment which back leaves, that a second back shows the exit toast, and
 * how the page's WebViewClient handles two links.
 */
package net.zaltatro.uuwifi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.zaltatro.uuwifi.AppDriver;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /** showTapHome is true in this build, so the shop page mode (showTapHome false) is put in place by hand. */
    @Test
    public void theShopPageModeLoadsTheHelpPageAndItsTitleOpensTheDevicePageThatBackLeaves() throws Exception {
        AppDriver.prepare();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = c.get();
        // An inner class constructor takes its enclosing MainActivity as first parameter, hence
        // ClassParameter.from(MainActivity.class, main).
        Object shop = ReflectionHelpers.callConstructor(Class.forName(MainActivity.class.getName() + "$ShopPageMode"),
                ClassParameter.from(MainActivity.class, main));
        ReflectionHelpers.setField(main, "mFragmentMode", shop);
        ReflectionHelpers.callInstanceMethod(shop, "initNavBar");
        // The rest of the lifecycle runs only now, so start and resume see the shop mode already
        // in place.
        c.start().postCreate(null).resume().visible().windowFocusChanged(true);
        AppDriver.run(1000);

        FragmentManager fm = main.getSupportFragmentManager();
        // In this mode the bottom tab bar is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.negative_bar).getVisibility());
        assertTrue(fm.findFragmentByTag("webview").isVisible());
        WebView web = main.findViewById(R.id.web_view);
        assertEquals("http://m.help.example/wz.php", shadowOf(web).getLastLoadedUrl());

        main.findViewById(R.id.tv_left).performClick();
        AppDriver.run(500);
        assertTrue(fm.findFragmentByTag("device").isVisible());
        main.onBackPressed();
        AppDriver.run(500);
        assertTrue(fm.findFragmentByTag("webview").isVisible());
        // A back press on the help page does not leave at once; it shows the exit toast instead.
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());

        // links the page follows: a js link without a query loads in place; back on the help page
        // the title bar stays the way to the device page, with no device icon beside it
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "js://webview"));
        assertEquals("js://webview", shadowOf(web).getLastLoadedUrl());
        // The return value for the help URL is not checked; only the device icon of the webview
        // fragment being gone afterwards is.
        client.shouldOverrideUrlLoading(web, "http://m.help.example/wz.php");
        assertEquals(View.GONE, fm.findFragmentByTag("webview").getView().findViewById(R.id.iv_device).getVisibility());
    }
}
