/*
 * Shows a device management web page in a WebView. It first loads the login URL, and the first
 * time a finished page's URL contains the web URL it stops and loads the device management URL
 * instead. A progress bar follows load progress, and pull-to-refresh reloads the current page. The
 * refresh spinner collapses when loading reaches 100 or after five seconds, whichever comes first.
 * initData injects the view fields, so it must run before the other setup methods use them.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifidata.R;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class DeviceOnlineActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {
    @ViewInject(R.id.iv_left)
	private ImageView backButton;
    @ViewInject(R.id.tv_title)
	private TextView titleText;
	@ViewInject(R.id.srl_device_online)
	private SmartRefreshLayout refreshLayout;
	@ViewInject(R.id.progress_bar)
	private ProgressBar progressBar;
	@ViewInject(R.id.web_view)
	private WebView webView;

    /**
     * Set once the redirect to the device management URL has been issued. Later pages that also
     * contain the web URL then do not redirect again, so the WebView cannot loop back to the
     * management page.
     */
    private boolean targetUrlLoaded = false;

	/**
	 * Posts the five-second refresh fallback from onRefresh.
	 */
	private ActivityHandler handler = new ActivityHandler(this);

    @Override
	protected void initData(Bundle savedInstanceState) {
        // The translucent status bar flag exists from KitKat on; the tint manager then paints a
        // fixed colour behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            mTintManager.setTintColor(Color.parseColor("#00a2e9"));
            mTintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_device_online);
        // Fills every @ViewInject field. The fields stay null until this runs, so the later setup
        // methods depend on it.
        x.view().inject(this);
	}

    @Override
    protected void bindListeners() {
        backButton.setImageResource(R.drawable.ib_register_back);
        titleText.setText(getString(R.string.device_online));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        configureWebSettings();
		initWebView();

        // Drops touches that arrive while another visible window covers the WebView.
        webView.setFilterTouchesWhenObscured(true);
        webView.setFocusable(true);
    }

	@Override
	protected void initOthers() {
		backButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

    @SuppressLint("SetJavaScriptEnabled")
	private void configureWebSettings() {
		// 设置WebSettings
		WebSettings settings = webView.getSettings();

		// 支持javascript
		settings.setJavaScriptEnabled(true);
		// Lets page scripts open windows without a user gesture.
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 开启应用程序缓存
		settings.setAppCacheEnabled(true);
		// 设置应用程序缓存路径
		settings.setAppCachePath(AppInfo.getCacheDirPath());
		// 设置缓存模式
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 激活WebStorage
		settings.setDomStorageEnabled(true);
        // 禁止web页面缩放
        settings.setSupportZoom(false);

        // Keeps pages loaded from file URLs from reading other files or content from any other
        // origin.
        settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccessFromFileURLs(false);

		settings.setBlockNetworkImage(false);
		// 禁止混合内容
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Blocks plain HTTP subresources on HTTPS pages. The mode constant exists only from
			// Lollipop on.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
	}

	/**
	 * Attaches both clients before the first loadUrl, so the login page's progress and finish
	 * events already reach them.
	 */
	public void initWebView() {
		webView.requestFocus();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
                AppLogger.getInstance().debug("onPageFinished -> " + url);
                // Example: the login flow finishes on a URL containing the web URL while the flag
                // is false. The flag turns true, loading stops and the management URL loads. Any
                // later matching finish is ignored.
                if (url.contains(AppConfig.getVifiWebUrl()) && !targetUrlLoaded) {
                    targetUrlLoaded = true;
                    view.stopLoading();
                    webView.loadUrl(AppConfig.getDeviceManageUrl());
                }
			}

			@Override
			// 如果将该方法的返回值改为true，那么手机端点击网页中的链接时，webView不会自动加载网页，这时仍然需要"view.loadUrl(url)"这样的操作
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView and returns true to tell the WebView the
                // navigation was handled here.
                view.loadUrl(url);
				return true;
			}

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                AppLogger.getInstance().error("SslError -> " + sslError.toString());
                // Cancelling refuses the page that has the certificate error. The error is only
                // logged.
                sslErrorHandler.cancel();
            }

            @Override
			public void onReceivedError(WebView view, int errorCode,
                 String description, String failingUrl) {
                AppLogger.getInstance().error("errorCode:" + errorCode + ", description:" + description
                + ", failingUrl:" + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                AppLogger.getInstance().debug("newProgress:" + newProgress);
                    // At 100 the bar hides and any pull-to-refresh in progress ends. Below 100 the
                    // bar stays visible and shows the current value.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                       	if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                        }
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                return super.onJsAlert(webView, url, message, result);
            }
        });

        webView.loadUrl(AppConfig.getVifiLoginUrl());
    }

	@Override
	protected void onLeftFling() {
		super.onLeftFling();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView's child views and native resources before the activity itself is
		// torn down.
		webView.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Only the back button is handled; other ids are ignored.
			case R.id.iv_left:
				finish();
				break;
		}
	}

	/**
	 * Holds the activity only weakly and does nothing once the activity has been collected.
	 */
	private static class ActivityHandler extends Handler {
		private final WeakReference<DeviceOnlineActivity> activityRef;

		public ActivityHandler(DeviceOnlineActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DeviceOnlineActivity activity = activityRef.get();
			if (activity != null) {
                switch (msg.what) {
				}
			}
		}
	}

	@Override
	public void onRefresh(final RefreshLayout refreshLayout) {
		// Reloads only if the layout still reports refreshing.
		if (refreshLayout.isRefreshing()) {
			// refresh current page
            webView.reload();
		}
		// 5秒后若仍处于刷新状态则收起
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (refreshLayout.isRefreshing()) {
					refreshLayout.finishRefresh();
				}
			}
		}, 5000);
	}
}
