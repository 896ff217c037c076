/*
 * Shows the service protocol page from app assets in a WebView, picking the Chinese or English
 * file from a resource flag and the device language. bindListeners looks up the back button and
 * WebView, which initViews and initOthers then use. The back button closes the screen, and a left
 * fling opens the registration screen.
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

public class Register_Attendant_DetailActivity extends BaseActivity{
	private ImageButton register_attendant_detail_back;
	private WebView register_attendant_detail_webView;
	@Override
	protected void initData(Bundle mSavedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
		setContentView(R.layout.activity_register_attendant_detial);
	}

	@Override
	protected void bindListeners() {
		register_attendant_detail_back=(ImageButton) findViewById(R.id.ib_register_attendant_detail_back);
		// These lookups fill the fields used by the later setup methods; both stay null until this
		// runs.
		register_attendant_detail_webView=(WebView) findViewById(R.id.wb_register_attendant_detail);
	}

	@Override
	protected void initViews(Bundle mSavedInstanceState) {
		register_attendant_detail_webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		register_attendant_detail_webView.requestFocus();
		WebSettings webSetting=register_attendant_detail_webView.getSettings();
		//设置支持javascript脚本
		webSetting.setJavaScriptEnabled(true);
		//支持保存数据
		webSetting.setSaveFormData(true);
		//以概览模式加载页面
		webSetting.setLoadWithOverviewMode(true);
		//设置缓存机制
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setSupportZoom(true);  //设置是否支持缩放
		// When onlyChinese is true the Chinese page loads whatever the language; otherwise only a
		// code equal to zh_CN, ignoring case, picks it, and null or any other code, e.g. en_US or
		// zh_TW, gets the English page.
		if(this.getResources().getBoolean(R.bool.onlyChinese)){
			register_attendant_detail_webView.loadUrl(" file:///android_asset/uuwifiProtocol_zh_CN.html ");
		}else {
			String language =DeviceConfig.getLanguageCode();
			if (language!=null&&language.equalsIgnoreCase("zh_CN")) {
				register_attendant_detail_webView.loadUrl(" file:///android_asset/uuwifiProtocol_zh_CN.html ");
			}else {
				register_attendant_detail_webView.loadUrl(" file:///android_asset/uuwifiProtocol_en_US.html ");
			}
		}

	}

	@Override
	protected void initOthers() {
		register_attendant_detail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	@Override  
	protected void onLeftFling() {
		super.onLeftFling();
        // Starts a new RegisterActivity without finishing this one, so this page stays on the back
        // stack beneath it.
        startActivity(new Intent(Register_Attendant_DetailActivity.this,RegisterActivity.class));
	}

}
