/*
 * Shows a help page bundled in the app's assets in a WebView, scaled to fit the screen width. The
 * Chinese page is used when the onlyChinese resource is true or the device locale is zh_CN in any
 * letter case, and the English page otherwise. Both the back button and a left fling start
 * LoginActivity again without finishing this screen.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifidata.R;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class Login_HelpActivity extends BaseActivity{

    @ViewInject(R.id.ib_login_help_back)
    ImageButton backButton;
    @ViewInject(R.id.wb_login_help)
    WebView helpWebView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 沉浸式状态栏实现
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 创建状态栏的管理实例
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 设置一个颜色给系统栏
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_login_help);
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        WebSettings mWebSettings = helpWebView.getSettings();
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        // The help page in the app's language, as HelpActivity chooses it.
        String locale = DeviceConfig.getLocale();
        // The resource flag is checked first, so a Chinese-only build always loads the Chinese
        // page whatever the locale.
        if (getResources().getBoolean(R.bool.onlyChinese) || "zh_CN".equalsIgnoreCase(locale)) {
            helpWebView.loadUrl("file:///android_asset/uuwifiHelp_zh_CN.html");
        } else {
            helpWebView.loadUrl("file:///android_asset/uuwifiHelp_en_US.html");
        }
    }

    @Override
    protected void initOthers() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new LoginActivity and leaves this screen on the back stack.
                Intent intent = new Intent(Login_HelpActivity.this,LoginActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        // Mirrors the back button; super runs first, then LoginActivity is started again.
        startActivity(new Intent(this, LoginActivity.class));
    }
}
