/*
 * Lets the user change the account password and then logs in again with the new one.
 * attemptChangePassword checks the three fields, MD5-hashes the old and new passwords and hands
 * them to AccountController; the outcome comes back as a local broadcast to AlterPasswordReceiver.
 * On success a tip dialog appears, and a login with the stored phone number and area id follows
 * when its button is pressed or after 2000 ms, whichever comes first. The login broadcast then
 * either closes this screen or, on failure, opens LoginActivity. loginHandler, the receiver and
 * the two dialog singletons are shared across these steps and are released in onDestroy.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.Md5Util;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.RegexUtil;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.account.AccountController;
import net.zaltatro.uuwifi.ui.setup.HelpActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifidata.R;

import org.xutils.x;

public class AlterPasswordActivity extends BaseActivity implements View.OnClickListener, TipDialog.ButtonClickListener {

	private EditText oldpwdEt;
	private EditText newpwdEt;
	private EditText newpwd_againEt;

	private Button containBt;
	private ImageButton backIb;
	private ImageView oldpwdDeleetall;
	private ImageView newpwdDeleetall;
	private ImageView newpwdAgainDeleetall;
	private TextView tvHelp;
	/**
	 * Created with the activity, so it exists before initViews registers it and before onDestroy
	 * unregisters it; it handles both the password-change results and the follow-up login results.
	 */
	private AlterPasswordReceiver receiver=new AlterPasswordReceiver();
	/**
	 * Created in initViews; changePassword and the later login both go through this same instance.
	 */
	private AccountController presenter;
	/** Holds the delayed login after a successful change, so the dialog button and destroy can cancel it. */
	private Handler loginHandler = new Handler();

	@Override
	protected void initData(Bundle savedInstanceState) {
		// On KitKat and later the status bar is made translucent and tinted #00a2e9 before the
		// layout is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager=new SystemBarTintManager(AlterPasswordActivity.this);
			tintManager.setTintColor(Color.parseColor("#00a2e9"));
			tintManager.setStatusBarTintEnabled(true);
		}  
		setContentView(R.layout.activity_alterpassword);
		// No field here carries an injection annotation; bindListeners looks the views up with
		// findViewById, so it needs the layout set here first.
		x.view().inject(this);
	}

	@Override
	protected void bindListeners() {
		//初始化控件对象
		backIb = (ImageButton) this.findViewById(R.id.ib_alterpassword_back);
		oldpwdEt = (EditText) this.findViewById(R.id.et_alterpassword_oldpwd);
		newpwdEt = (EditText) this.findViewById(R.id.et_alterpassword_newpwd);
		newpwd_againEt = (EditText) this.findViewById(R.id.et_alterpassword_newpwd_again);
		containBt = (Button) this.findViewById(R.id.bt_alterpassword_contain);
		//设置监听
		backIb.setOnClickListener(this);
		containBt.setOnClickListener(this);
		//删除按钮的点击

		oldpwdDeleetall = (ImageView) this.findViewById(R.id.iv_alterpassword_oldpwd_deleteall);
		newpwdDeleetall = (ImageView) this.findViewById(R.id.iv_alterpassword_newpwd_deleteall);
		newpwdAgainDeleetall = (ImageView) this.findViewById(R.id.iv_alterpassword_newpwd_again_deleteall);

		oldpwdDeleetall.setOnClickListener(this);
		newpwdDeleetall.setOnClickListener(this);
		newpwdAgainDeleetall.setOnClickListener(this);
		tvHelp = (TextView) this.findViewById(R.id.tv_login_help);
		tvHelp.setOnClickListener(this);

		// The loading and tip dialogs are single shared instances set up here with this activity;
		// TipDialog also gets this activity as its button listener, so its presses reach
		// onPositiveClick.
		LoadingDialog.getInstance().init(this);
		TipDialog.getInstance().init(this);
		TipDialog.getInstance().setButtonListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down the loading dialog and closes the tip dialog that bindListeners bound to this
		// activity.
		LoadingDialog.getInstance().destroy();
		TipDialog.getInstance().dismiss();
		// Matches the registration in initViews; after this no result broadcast reaches the
		// handlers, which call finish and show dialogs.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		loginHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The login actions are registered here too, because loginWithNewPassword logs in through
		// the same presenter after a successful change.
		presenter=new AccountController();
		//注册广播接收器
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,IntentUtil.createFilter(
				"ACTION_ALTER_PWD_FAIL","ACTION_ALTER_PWD_SUCCESS",
				"ACTION_LOGIN_SUCCESS","ACTION_LOGIN_FAIL"));
	}

	@Override
	protected void initOthers() {
		//清空密码显示
		watchClearButton(oldpwdEt,oldpwdDeleetall);
		watchClearButton(newpwdEt,newpwdDeleetall);
		watchClearButton(newpwd_againEt,newpwdAgainDeleetall);
	}

	/**
	 * Shows the clear icon beside a password field only while the field holds non-blank text; the
	 * icon is looked up in bindListeners, so this must run after it.
	 */
	private void watchClearButton(final EditText et_password,final ImageView deleteall) {
		et_password.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			public void afterTextChanged(Editable s) {
				// Uses the trimmed text, so a field holding only spaces, such as "   ", hides the
				// icon even though it is not empty.
				if(et_password.getText().toString().trim().length() > 0){
					deleteall.setVisibility(View.VISIBLE);
				}else{
					deleteall.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_alterpassword_back:
				finish();
				break;
			case R.id.iv_alterpassword_oldpwd_deleteall:
				// Clearing the text fires the watcher from watchClearButton, which hides this icon
				// again.
				oldpwdEt.setText("");
				break;
			case R.id.iv_alterpassword_newpwd_deleteall:
				newpwdEt.setText("");
				break;
			case R.id.iv_alterpassword_newpwd_again_deleteall:
				newpwd_againEt.setText("");
				break;
			case R.id.bt_alterpassword_contain:
				attemptChangePassword();
				break;
			case R.id.tv_login_help:
				startActivity(new Intent(this,HelpActivity.class));
				break;
			default:
				break;
		}
	}

	@Override
	public void onPositiveClick(int dialogId) {
		switch (dialogId){
			// Id 1 is the success dialog from handlePasswordAlterSuccess. Pressing its button logs
			// in at once and cancels the delayed login.
			case 1:
				loginHandler.removeCallbacksAndMessages(null);
				loginWithNewPassword();
				break;
		}
	}

	/**
	 * Logs in with the phone number and country code stored under "cachevalue" and the hash of the
	 * new password field; missing stored values are passed as empty strings. The result comes back
	 * as ACTION_LOGIN_SUCCESS or ACTION_LOGIN_FAIL.
	 */
	private void loginWithNewPassword() {
		String phoneNumber= PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey,"");
		// The hash is taken from the field at call time, so it equals the one sent to
		// changePassword only while the field has not been edited since submitting.
		String newPassword=Md5Util.md5(newpwdEt.getText().toString().trim());
		String areaId=PrefsStore.getString("cachevalue", AppConstants.AccountKeys.countryCodeKey,"");
		presenter.login(phoneNumber,newPassword,areaId);
	}

	@Override
	public void onNegativeClick(int dialogId) {

	}

	//修改密码的方法
	private void attemptChangePassword() {
		hideKeyboard();
		// 获取值
		String oldPwd =oldpwdEt.getText().toString().trim();//获取旧密码
		String newPwd = newpwdEt.getText().toString().trim();//获取新密码
		String renewPwd = newpwd_againEt.getText().toString().trim();//重复密码
		// Checks run in order and stop at the first failure, so one tap shows a single message:
		// empty old, empty new, empty repeat, then length, characters and match.
		if (TextUtils.isEmpty(oldPwd)) {
			// 提示完成必填项目Toast
			ToastHelper.showResourceShort(this, R.string.activity_alterpassword_tip);
		} else if (TextUtils.isEmpty(newPwd)) {
			// 提示完成必填项目Toast
			ToastHelper.showResourceShort(this, R.string.activity_alterpassword_tip1);
		} else if (TextUtils.isEmpty(renewPwd)) {
			// 提示完成必填项目Toast
			ToastUtils.showToastResource(R.string.activity_alterpassword_tip2);
		}else if(newPwd.length()<6||newPwd.length()>20){
			// Length counts the trimmed new password and must be 6 to 20; "abc12" has 5 characters
			// and stops here, before the character check runs.
			ToastUtils.showToastResource(R.string.activity_alterpassword_tip19);
		} else if(!RegexUtil.matchesRegex("[A-Za-z0-9]*",newPwd)){
			ToastUtils.showToastResource(R.string.pwd_contain_letter_number);
		}else if (!newPwd.equals(renewPwd)) {
			// 提示新密码两次输入的不一致Toast
			ToastUtils.showToastResource(R.string.activity_alterpassword_tip3);
		} else {
			// The loading dialog stays up until a password-change broadcast arrives; both result
			// handlers dismiss it.
			LoadingDialog.getInstance().show();
			// Both passwords go out as MD5 hashes of the trimmed text, the same form
			// loginWithNewPassword sends later.
			String oldpass= Md5Util.md5(oldPwd);
			String newpass=Md5Util.md5(newPwd);
			presenter.changePassword(oldpass,newpass);
		}
	}

	@Override
	protected void onLeftFling() {
		super.onLeftFling();
		finish();
	}

	private void hideKeyboard() {
        /* 隐藏软键盘 */
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus can be null when no view has focus, and its window token can be null
		// when the view is not attached, so both are checked before hiding.
		if(imm.isActive()&&getCurrentFocus()!=null){
			if (getCurrentFocus().getWindowToken()!=null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		}
	}
	private void handleLoginSuccess(Intent data) {
		finish();
	}
	/**
	 * Picks the message in three steps: the text AppConfig maps the KEY_ACTION_LOGIN extra to,
	 * else the raw extra, else the generic failure string. For example, with no extra and no
	 * mapped text, the toast shows R.string.login_fail.
	 */
	private void handleLoginFailure(Intent data) {
		String loginMsg=null;
		if(IntentUtil.hasExtras(data,"KEY_ACTION_LOGIN")){
			loginMsg=data.getStringExtra("KEY_ACTION_LOGIN");
		}
		String toastMsg=AppConfig.getErrorMessage(loginMsg);
		if(TextUtils.isEmpty(toastMsg)&&!TextUtils.isEmpty(loginMsg)){
			toastMsg=loginMsg;
		}
		if(TextUtils.isEmpty(toastMsg)){
			toastMsg=getString(R.string.login_fail);
		}
		ToastUtils.showToastMessage(toastMsg);
		// After the toast the user is sent to LoginActivity and this screen closes, because the
		// automatic login with the new password did not succeed.
		Intent intent=new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Runs when the change succeeds: the loading dialog closes and a one-button tip dialog with id
	 * 1 shows, the id onPositiveClick recognises.
	 */
	private void handlePasswordAlterSuccess(Intent data) {
		LoadingDialog.getInstance().dismiss();
		String toastMsg=getString(R.string.alter_pwd_success);
		TipDialog.getInstance().showWithOneButton(toastMsg,1,"");
		// After 2000 ms the dialog closes and the login is sent, unless the button was pressed
		// first or the screen is gone.
		loginHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TipDialog.getInstance().dismiss();
				loginWithNewPassword();
			}
		},2000L);
	}
	/**
	 * Chooses the message as handleLoginFailure does, but from the KEY_ALTER_PWD extra and with
	 * R.string.toast_alter_password_fail as the last fallback.
	 */
	private void handlePasswordAlterFailure(Intent data) {
		LoadingDialog.getInstance().dismiss();
		String alterMsg=null;
		if(IntentUtil.hasExtras(data,"KEY_ALTER_PWD")){
			alterMsg=data.getStringExtra("KEY_ALTER_PWD");
		}
		String toastMsg=AppConfig.getErrorMessage(alterMsg);
		if(TextUtils.isEmpty(toastMsg)&&!TextUtils.isEmpty(alterMsg)){
			toastMsg=alterMsg;
		}
		if(TextUtils.isEmpty(toastMsg)){
			toastMsg=getString(R.string.toast_alter_password_fail);
		}
		// The failure is shown in the tip dialog rather than a toast, and the screen stays open so
		// the user can retry.
		TipDialog.getInstance().showWithPositiveText(toastMsg,"");
	}
	private class AlterPasswordReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the four actions registered in initViews arrive here, and each goes to its own
			// handler.
			switch (intent.getAction()){
				case "ACTION_ALTER_PWD_FAIL":
					handlePasswordAlterFailure(intent);
					break;
				case "ACTION_ALTER_PWD_SUCCESS":
					handlePasswordAlterSuccess(intent);
					break;
				case "ACTION_LOGIN_FAIL":
					handleLoginFailure(intent);
					break;
				case "ACTION_LOGIN_SUCCESS":
					handleLoginSuccess(intent);
					break;
			}
		}
	}
}
