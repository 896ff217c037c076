/*
 * Runs the phone-and-password login screen. The text watchers, the focus listener and the country
 * picker result keep the login button and the clear icons in step with the input. A click on the
 * button sends the request through AccountController. Results come back as local broadcasts to
 * LoginReceiver, which is registered only between onResume and onPause. The uid and password hash
 * are kept in fields so that, when an app must first be created, the create-success broadcast can
 * log in with the same credentials.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.Md5Util;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.account.AccountController;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_register)
	private TextView registerView;
	@ViewInject(R.id.tv_forget_pwd)
	private TextView forgetPwdView;
	@ViewInject(R.id.ll_login_phonenumber)
	private LinearLayout phoneContainer;// 手机框
	@ViewInject(R.id.et_login_phonenumber)
	private EditText phoneInput;
	@ViewInject(R.id.iv_actvity_login_phonenumber_deleteall)
	private ImageView phoneClearButton;// 一键删除手机号
	@ViewInject(R.id.ll_login_pwd)
	private LinearLayout pwdContainer;// 密码框
	@ViewInject(R.id.et_login_pwd)
	private EditText pwdInput;
	@ViewInject(R.id.iv_actvity_login_pwd_deleteall)
	private ImageView pwdClearButton;// 密码一键删除
	@ViewInject(R.id.tv_register_attendant_detail)
	private TextView attendantDetailView;// 协议文本
	@ViewInject(R.id.iv_register_agreeprotocol)
	private ImageView agreeProtocolIcon;// 协议文本钩
	@ViewInject(R.id.bt_login_contain)
	private Button loginButton;
	@ViewInject(R.id.tv_title)
	private TextView titleView;// 题目
	@ViewInject(R.id.tv_login_help)
	private TextView loginHelpView;// 帮助文本
	@ViewInject(R.id.iv_left)
	private ImageView leftIcon;// 左箭头

	/**
	 * Used by attemptLogin and handleCreateAppSuccess; it is created in initViews, so it is set
	 * before any click can reach attemptLogin.
	 */
	private AccountController loginService;
	/**
	 * Picks the phone-length rule in updateLoginButton; it starts true because countryCode starts
	 * at 86.
	 */
	private boolean isChinaMainland = true;
	/**
	 * Starts true, so a user who never touches the tick icon can log in; setProtocolAgreed keeps
	 * this flag and the icon matching.
	 */
	private boolean protocolAgreed = true;// 协议同意
	// 国家代码
	private int countryCode = 86;
	/**
	 * Filled by attemptLogin and read again by handleCreateAppSuccess, so a later createApp
	 * success logs in with the values typed at click time.
	 */
	private String uid = null;
	private String passwordHash = null;
	/**
	 * One instance is reused, so the same object is registered in onResume and unregistered in
	 * onPause.
	 */
	private BroadcastReceiver resultReceiver = new LoginReceiver();

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 沉浸式状态栏实现
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 创建状态栏的管理实例
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 设置一个颜色给系统栏
			tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
			tintManager.setStatusBarTintEnabled(true);
		}
		setContentView(R.layout.activity_login);
		// Must follow setContentView, since injection looks the @ViewInject ids up in the layout
		// that was just set.
		x.view().inject(this);
	}

	@Override
	protected void bindListeners() {

		// 更换图标
		leftIcon.setImageResource(R.drawable.ib_register_back);
		// 更换标题
		titleView.setText(R.string.login);
		// The button starts disabled; the text watchers and updateLoginButton are what enable it.
		loginButton.setEnabled(false);
		// 设置输入框获取焦点
		phoneInput.requestFocus();
		phoneInput.setFocusable(true);
		phoneInput.setFocusableInTouchMode(true);
		// 密码恢复正常显示方式
		phoneInput.setTypeface(Typeface.DEFAULT);
		pwdInput.setTypeface(Typeface.DEFAULT);
		// Setting the typeface first and the transformation after keeps the password masked while
		// using the default font.
		pwdInput.setTransformationMethod(new PasswordTransformationMethod());
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 创建登录业务接口实例
		loginService = new AccountController();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause destroys both, so they are built again on every resume.
		LoadingDialog.getInstance().init(this);
		TipDialog.getInstance().init(this);
		// Registered only while resumed, so login or create-app results broadcast while the screen
		// is paused never reach LoginReceiver.
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(
						resultReceiver,
						IntentUtil.createFilter(
								"ACTION_LOGIN_SUCCESS",
								"ACTION_LOGIN_FAIL",
								"ACTION_CREATE_APP_SUCCESS",
								"ACTION_CREATE_APP_FAIL"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LoadingDialog.getInstance().destroy();
		TipDialog.getInstance().release();
		// Must match the registration in onResume; a second unregister without a register would
		// throw.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				resultReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initOthers() {
		leftIcon.setOnClickListener(this);
		registerView.setOnClickListener(this);
		loginHelpView.setOnClickListener(this);
		forgetPwdView.setOnClickListener(this);
		agreeProtocolIcon.setOnClickListener(this);
		attendantDetailView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		phoneClearButton.setOnClickListener(this);
		pwdClearButton.setOnClickListener(this);
		findViewById(R.id.tv_login_country).setOnClickListener(this);
		phoneInput.setOnFocusChangeListener(focusChangeListener);
		pwdInput.setOnFocusChangeListener(focusChangeListener);
		// 监听手机号码的改变
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The clear icon appears only while this field is focused and non-empty.
				// updateLoginButton then runs last, so its length rule overrides the enable done
				// just above.
				if (phoneInput.getText().toString().trim().length() > 0) {
					if (phoneInput.hasFocus()) {
						phoneClearButton.setVisibility(View.VISIBLE);
						if (!loginButton.isEnabled()) {
							loginButton.setEnabled(true);
						}
					}
				} else {
					phoneClearButton.setVisibility(View.GONE);
				}
				// 根据输入手机号码设置该登录按钮
				updateLoginButton();
			}
		});

		// 监听密码的改变
		pwdInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Any non-blank password enables the button. The phone length rule is applied
				// again only when the phone text or the country changes.
				if (pwdInput.getText().toString().trim().length() > 0) {
					if (pwdInput.hasFocus()) {
						pwdClearButton.setVisibility(View.VISIBLE);
					}
					if (!loginButton.isEnabled()) {
						loginButton.setEnabled(true);
					}
				} else {
					pwdClearButton.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The country picker's answer is recognised by resultCode, not requestCode. A matching result
	 * without a CountryBean extra changes nothing and is not passed to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果是返回国界操作
		if (AppConstants.CountryKeys.countryId == resultCode) {
			CountryBean countryBean = null;
			if (data != null && data.getExtras() != null) {
				countryBean = (CountryBean) data
						.getSerializableExtra(AppConstants.CountryKeys.countryKey);
			}
			if (countryBean != null) {
				setCountryCode(countryBean); // 设置国家Code
				((TextView) findViewById(R.id.tv_login_country)).setText(countryBean.getNameCode()); // 显示所选国家
				updateRegionFlag(countryBean);// 更新是否为中国大陆
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 设置国家Code
	 * @param countryBean 国家Bean
	 */
	private void setCountryCode(CountryBean countryBean) {
		countryCode = countryBean.getCode();
	}

	private void updateRegionFlag(CountryBean countryBean) {
		// Only code 86 counts as mainland; for example, picking code 852 switches to the six-digit
		// minimum.
		isChinaMainland = countryBean.getCode() == 86 ? true : false;
		updateLoginButton(); // 修改登录按钮
	}

	/**
	 * Mainland numbers must be exactly 11 trimmed characters, others at least 6. For example,
	 * "1380013800" (10 digits) under code 86 leaves the button disabled and grey.
	 */
	private void updateLoginButton() {
		if (isChinaMainland) {
			if (phoneInput.getText().toString().trim().length() == 11) {
				// 设置样式
				loginButton
						.setBackgroundResource(R.drawable.shape_recharge_btn);
				loginButton.setEnabled(true);
			} else {
				loginButton
						.setBackgroundResource(R.drawable.shape_btn_unselected);
				loginButton.setEnabled(false);
			}
		} else {
			if (phoneInput.getText().toString().trim().length() > 5) {
				loginButton
						.setBackgroundResource(R.drawable.shape_recharge_btn);
				loginButton.setEnabled(true);
			} else {
				loginButton
						.setBackgroundResource(R.drawable.shape_btn_unselected);
				loginButton.setEnabled(false);
			}
		}
	}

	@Override
	protected void onLeftFling() {
		super.onLeftFling();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_help: // 登录帮助
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.iv_actvity_login_phonenumber_deleteall: // 清除手机号码
			phoneInput.setText("");
			break;
		case R.id.iv_actvity_login_pwd_deleteall: // 清除密码
			pwdInput.setText("");
			break;
		case R.id.bt_login_contain: // 登录
			attemptLogin();
			 break;
		case R.id.tv_register: // 注册页面
			openRegisterPage(getResources().getString(R.string.register));
			break;
		case R.id.tv_forget_pwd: // 忘记密码页面
			openRegisterPage(getResources().getString(
					R.string.retrieve_password));
			break;
		case R.id.iv_register_agreeprotocol: // 切换协议同意钩
			setProtocolAgreed(!protocolAgreed);
			break;
		case R.id.tv_register_attendant_detail: // 协议使用说明
			startActivity(new Intent(this, Register_Attendant_DetailActivity.class));
			break;
		case R.id.iv_left: // 左箭头
			finish();
			break;
		case R.id.tv_login_country: // 选择国家，结果回到onActivityResult
			// Request code 0 is not checked on return; onActivityResult relies on the resultCode
			// instead.
			startActivityForResult(new Intent(this, CountriesListActivity.class).putExtra("activitytoCountryListActivity", new int[]{4}), 0);
			break;
		}
	}

	/**
	 * 打开注册、忘记密码界面的等操作。
	 * 
	 * @param title 页面标题
	 */
	private void openRegisterPage(String title) {
		// Register and forgot-password share one screen and differ only by the title extra. The
		// phone is passed untrimmed and only when not empty.
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("register_or_forgetpwd_title", title);
		String phone = phoneInput.getText().toString();
		if (!TextUtils.isEmpty(phone)) {
			intent.putExtra("register_or_forgetpwd_phone", phone);
		}
		startActivity(intent);
		// Login closes itself, so going back from the register screen does not return here.
		finish();
	}

	/**
	 * Checks run in order: a country code of -1, then an empty phone, then an empty password, then
	 * the agreement tick. Only the first failing check shows its toast and stops the attempt.
	 */
	private void attemptLogin() {
		if (countryCode == -1) {
			// 提示请选择国家/地区
			ToastHelper.showResource(this,
					R.string.activity_help_forgetpwd_tip2,
					Toast.LENGTH_SHORT);
		} else {
			String phone = phoneInput.getText().toString().trim();// 手机号码
			if (TextUtils.isEmpty(phone)) {
				String error = this.getResources().getString(
						R.string.actvity_login_phoneerror);
				Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_SHORT).show();
			} else {
				String pwd = pwdInput.getText().toString().trim();// 密码
				if (TextUtils.isEmpty(pwd)) {
					ToastHelper.showResource(this,
							R.string.actvity_login_pwderror,
							Toast.LENGTH_SHORT);
				} else {
					if (!protocolAgreed) {
                        ToastHelper.showResource(this,
                                R.string.actvity_login_service,
                                Toast.LENGTH_SHORT);
					} else {
						// The loading dialog stays up until a result broadcast dismisses it. The
						// uid is the code and the phone joined as text, e.g. 86 and "13800000000"
						// give "8613800000000", and the password is sent only as its MD5.
						LoadingDialog.getInstance().show();
						// 包含区号的用户ID
						uid = countryCode + phone;
						passwordHash = Md5Util.md5(pwd);
						// When the stored flag is 1, login goes out directly. Otherwise createApp
						// runs first and login follows from handleCreateAppSuccess.
						if (SharedPrefs.getInt(this,"is_first_create",0) == 1) {
							loginService.login(uid, passwordHash, String.valueOf(countryCode));
						} else {
							loginService.createApp();
						}
					}
				}
			}
		}
	}

	/**
	 * 设置协议同意选择项
	 *
	 * @param isAgreed 是否同意协议
	 */
	private void setProtocolAgreed(boolean isAgreed) {
		protocolAgreed = isAgreed;
		agreeProtocolIcon.setImageResource(protocolAgreed ? R.drawable.hook_selected_green
				: R.drawable.hook_unselected);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Swaps the field background between focused and unfocused drawables. It shows a field's clear
	 * icon on focus only when the field has text, and hides it on blur.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			switch (v.getId()) {
			case R.id.et_login_phonenumber: {
				if (hasFocus) {
					phoneContainer
							.setBackgroundResource(R.drawable.m_bg_edit);
					if (phoneInput.getText().toString().trim().length() > 0) {
						phoneClearButton.setVisibility(View.VISIBLE);
					}
				} else {
					phoneContainer
							.setBackgroundResource(R.drawable.m_bg_edityzm);
					if (phoneClearButton.isShown()) {
						phoneClearButton.setVisibility(View.GONE);
					}
				}
				break;
			}
			case R.id.et_login_pwd: {
				if (hasFocus) {
					pwdContainer.setBackgroundResource(R.drawable.m_bg_edit);
					if (pwdInput.getText().toString().trim().length() > 0) {
						pwdClearButton.setVisibility(View.VISIBLE);
					}
				} else {
					pwdContainer.setBackgroundResource(R.drawable.m_bg_edityzm);
					if (pwdClearButton.isShown()) {
						pwdClearButton.setVisibility(View.GONE);
					}
				}
				break;
			}
			}
		}
	};

	/**
	 * 创建Application失败
	 */
	private void handleCreateAppFail(Intent intent) {
		LoadingDialog.getInstance().dismiss();
		// Without the reason extra, only the loading dialog is closed and no message is shown.
		if (IntentUtil.hasExtras(intent, "KEY_CREATE_APP")) {
			String reason = intent.getStringExtra("KEY_CREATE_APP");
			AppLogger.getInstance().error(
					"login app fail reason:" + reason);
			if (TextUtils.isEmpty(reason)) {
				reason = getString(R.string.fail_to_login_try_again);
			}
			TipDialog.getInstance().showWithPositiveText(reason, "");
		}
	}

	/**
	 * 创建Application成功
	 */
	private void handleCreateAppSuccess(Intent intent) {
		// Leaves the loading dialog open, since the login result that follows will dismiss it.
		loginService.login(uid, passwordHash, String.valueOf(countryCode));
	}

	/**
	 * 登录失败
	 *
	 * @param intent
	 */
	private void handleLoginFail(Intent intent) {
		LoadingDialog.getInstance().dismiss();
		if (IntentUtil.hasExtras(intent,
				"KEY_ACTION_LOGIN")) {
			String errorCode = intent
					.getStringExtra("KEY_ACTION_LOGIN");
			AppLogger.getInstance().error(
					"login app fail reason:" + errorCode);
			// Matched by substring in this order, so a code containing both "121" and "122" takes
			// the 121 branch. 121 clears both fields and 122 clears only the password.
			if (errorCode.contains("121")) {
				phoneInput.setText("");
				pwdInput.setText("");
				TipDialog.getInstance().showWithPositiveText(
						getString(R.string.actvity_login_tip121), "");
			} else if (errorCode.contains("122")) {
				pwdInput.setText("");
				TipDialog.getInstance().showWithPositiveText(
						getString(R.string.actvity_login_tip122), "");
			} else if (errorCode.contains("401")) {
				TipDialog.getInstance().showWithPositiveText(
						getString(R.string.activity_login_tip124), "");
			} else if (!TextUtils.isEmpty(errorCode)) {
				TipDialog.getInstance().showWithPositiveText(errorCode, "");
			} else {
				String defaultError = getString(R.string.fail_to_login_try_again);
				TipDialog.getInstance().showWithPositiveText(defaultError, "");
			}
		}
	}

	/**
	 * 登录成功
	 *
	 * @param intent
	 */
	private void handleLoginSuccess(Intent intent) {
		LoadingDialog.getInstance().dismiss();
		// Finishing removes the login screen from the back stack once MainActivity starts.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions outside the four registered ones fall through and are ignored.
			switch (intent.getAction()) {
			case "ACTION_LOGIN_SUCCESS":
				AppLogger.getInstance().debug("ACTION_LOGIN_SUCCESS");
				handleLoginSuccess(intent);
				break;
			case "ACTION_LOGIN_FAIL":
				AppLogger.getInstance().debug("ACTION_LOGIN_FAIL");
				handleLoginFail(intent);
				break;
			case "ACTION_CREATE_APP_SUCCESS":
				AppLogger.getInstance().debug("ACTION_CREATE_APP_SUCCESS");
				handleCreateAppSuccess(intent);
				break;
			case "ACTION_CREATE_APP_FAIL":
				AppLogger.getInstance().debug(
						"ACTION_CREATE_APP_FAIL");
				handleCreateAppFail(intent);
				break;
			}
		}
	}
}
