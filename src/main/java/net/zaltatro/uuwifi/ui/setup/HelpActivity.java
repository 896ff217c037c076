/*
 * Shows a bundled HTML help page in a WebView, choosing the Chinese or English file from a
 * resource flag and the device locale. initData tints the status bar on KitKat and later and
 * injects the annotated views through xUtils, which initViews and initOthers then use. The back
 * button, a left fling and the Back key each close the page.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.wv_activity_help)
    WebView helpWebView;


    @ViewInject(R.id.ib_activity_help_back)
    ImageButton backButton;

    /**
     * Stays -1 unless the launching intent carries a non-empty int array under jump2helpkey; in
     * that case the array's first element is used.
     */
    private int selectedHelpIndex = -1;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);

        }
        setContentView(R.layout.activity_help);
        // Must follow setContentView so the annotated views exist to inject; helpWebView and
        // backButton are null until then.
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Bundle data = getIntent().getExtras();
        if (data!=null && data.containsKey("jump2helpkey")){
            int[] selectedHelpIndexArray = data.getIntArray("jump2helpkey");
            if (selectedHelpIndexArray.length>0){
                selectedHelpIndex = selectedHelpIndexArray[0];
            }
        }

        helpWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        helpWebView.requestFocus();

        WebSettings settings = helpWebView.getSettings();
        // JavaScript is enabled for the bundled page, and LOAD_NO_CACHE makes each load read the
        // asset again rather than use the WebView cache.
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        // The onlyChinese resource forces the Chinese page. Otherwise only a locale equal to
        // zh_CN, ignoring case, gets it, and a null or any other locale, such as zh_TW, gets the
        // English page.
        if (getResources().getBoolean(R.bool.onlyChinese)) {
            helpWebView.loadUrl(" file:///android_asset/uuwifiHelp_zh_CN.html ");
        } else {
            String locale = DeviceConfig.getLocale();
            if (locale != null && locale.equalsIgnoreCase("zh_CN")) {
                helpWebView.loadUrl(" file:///android_asset/uuwifiHelp_zh_CN.html ");
            } else
                helpWebView.loadUrl(" file:///android_asset/uuwifiHelp_en_US.html ");
        }
    }

    @Override
    protected void initOthers() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_activity_help_back:
                finish();
                break;
        }

    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    // 点击Android手机的back键，返回到上一个页面

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            // Returning true without calling super consumes Back after closing the page.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
