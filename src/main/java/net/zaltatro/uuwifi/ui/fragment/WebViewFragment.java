package net.zaltatro.uuwifi.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.ScreenUtils;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.AppEnums;
import net.zaltatro.uuwifi.bean.FragmentsAvailable;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.view_status)
    private View statusBarView;
    @ViewInject(R.id.title)
    private RelativeLayout titleBar;
    @ViewInject(R.id.iv_left)
    private ImageView leftIcon;
    @ViewInject(R.id.tv_left)
    private TextView leftText;
    @ViewInject(R.id.iv_device)
    private ImageView deviceIcon;
    @ViewInject(R.id.progress_bar)
    private ProgressBar progressBar;
    @ViewInject(R.id.web_view)
    private WebView webView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        x.view().inject(this, view);
        return view;
    }

    @Override
    protected void bindListeners() {
        // showWebTitle comes from resources, so the mode can differ by resource qualifier. The
        // choice is made once here, and onPageStarted later reads titleBar visibility to tell
        // which mode is active.
        boolean showWebTitle = getResources().getBoolean(R.bool.showWebTitle);
        if (showWebTitle) {
            titleBar.setVisibility(View.VISIBLE);
            deviceIcon.setVisibility(View.GONE);
            leftIcon.setImageResource(R.drawable.icon_home_logo);
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(R.string.app_name);
        }else{
            titleBar.setVisibility(View.GONE);
            deviceIcon.setVisibility(View.VISIBLE);
            // In icon mode the icon is made square from the iv_size integer, which LayoutParams
            // reads as pixels.
            int size = getResources().getInteger(R.integer.iv_size);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            deviceIcon.setLayoutParams(params);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        configureWebSettings();
        initWebView();
        // Touches are ignored while another window covers the WebView, so an overlay cannot pass
        // taps through to the page.
        webView.setFilterTouchesWhenObscured(true);
        webView.setFocusable(true);
    }

    @Override
    public void initOthers() {
        // All three header views lead to the same place, the device screen.
        leftIcon.setOnClickListener(this);
        leftText.setOnClickListener(this);
        deviceIcon.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            // Each time the fragment is shown again, the spacer view is resized to the current
            // status bar height so the content starts below it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight(getActivity()));
            statusBarView.setLayoutParams(params);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Child views are removed before destroy so the WebView is torn down empty; the WebView
        // must not be used after this.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_device:{
                openDeviceScreen();
                break;
            }
            case R.id.iv_left:{
                openDeviceScreen();
                break;
            }
            case R.id.tv_left:{
                openDeviceScreen();
                break;
            }
        }
    }

    private void openDeviceScreen() {
        // The switch happens only while the fragment is visible, so a hidden instance ignores
        // stray taps and page links. The host activity must be MainActivity or the cast throws.
        if (isVisible()) {
            ((MainActivity) getActivity()).switchFragment(FragmentsAvailable.DEVICE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        // The page gets JavaScript, pop-up windows, an app cache in the app's cache directory, and
        // DOM storage. File URLs may not read other files or other origins.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(AppInfo.getCacheDirPath());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode exists only from Lollipop on; compatibility mode lets an HTTPS
            // page load some HTTP resources the way a browser would.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public void initWebView() {
        // Both clients are set before the start URL is loaded, so the first page already gets
        // progress and link handling.
        webView.requestFocus();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start passes here, going back included. The title bar mode never
                // shows the lone device icon.
                //如果是主页，显示设备图标，否则不显示
                if (titleBar.getVisibility() != View.VISIBLE) {
                    if (url.equals(AppConfig.getHelpUrl())){
                        deviceIcon.setVisibility(View.VISIBLE);
                    }else{
                        deviceIcon.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppLogger.getInstance().debug("onPageFinished -> " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells WebView the app has handled the URL itself.
                boolean result = true;// true---消耗这个操作，false，交给下个处理，直到最后一个
                try {
                    if (url.startsWith(AppEnums.SchemeType.SCHEME_WEIXIN.toString()) ||
                            url.startsWith(AppEnums.SchemeType.SCHEME_ALIPAYS.toString())){
                        // Messaging and payment scheme links go to whatever app handles them. If
                        // none is installed, startActivity throws, and returning false lets
                        // WebView try the URL itself.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                //处理自定义scheme
                Uri uri = Uri.parse(url);
                if ("js".equals(uri.getScheme()) && "webview".equals(uri.getAuthority())
                        && "oemname=BTH-CAT".equals(uri.getEncodedQuery())){
                    openDeviceScreen();
                }else{
                    //load new url
                    view.loadUrl(url);
                }
                return result;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                AppLogger.getInstance().error("SslError -> " + error.toString());
                // Any certificate error cancels the load instead of proceeding; the error is only
                // logged.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AppLogger.getInstance().error("errorCode:" + errorCode + ", description:" + description + ", failingUrl:" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        //显示加载进度，js alert交给默认处理
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                AppLogger.getInstance().debug("newProgress:" + newProgress);
                // The bar is hidden at 100 and shown for every lower value; for example, 40 shows
                // it at 40 percent.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        //加载初始页面
        webView.loadUrl(AppConfig.getHelpUrl());
    }

    /**
     * Back handling for the host. While history exists, one back press goes back one page and
     * returns false; with no history left it returns true so the host may leave.
     */
    public boolean shouldExitOnBack() {
        boolean shouldExit = true;
        if (webView.canGoBack()) {
            webView.goBack();
            shouldExit = false;
        }
        return shouldExit;
    }

}
