/*
 * Collects a phone number on a registration screen and drives a two-step request through
 * AccountController. The next button runs proceedRegistration, which shows the number-confirm
 * dialog at once when the stored is_first_create flag is 1, and otherwise calls createApp and
 * waits. Results arrive as local broadcasts to ActionReceiver, which is registered only between
 * onResume and onPause. A create success leads to the same confirm dialog, and confirming it
 * (index 1001) calls register with the country code and the number kept in phoneNumber. A register
 * success opens VerificationActivity and closes this screen, while each failure shows a message
 * through TipDialog.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.uuwifi.account.AccountController;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册视图
 */
public class RegisterActivity extends BaseActivity implements
        View.OnClickListener, TipDialog.ButtonClickListener {

    /**
     * 电话号码输入框
     */
    @ViewInject(R.id.et_register_phonenumber)
    private EditText phoneInput;

    /**
     * 全部删除按钮
     */
    @ViewInject(R.id.iv_actvity_register_phonenumber_deleteall)
    private ImageView clearPhoneButton;
    @ViewInject(R.id.ll_register_phonenumber)
    private LinearLayout phoneContainer;

    /**
     * 下一步按布局
     */
    @ViewInject(R.id.ll_register_next)
    private LinearLayout nextContainer;

    /**
     * 下一步按钮
     */
    @ViewInject(R.id.bt_register_next)
    private Button nextButton;

    /**
     * 登录
     */
    @ViewInject(R.id.tv_register_login)
    private TextView loginLink;

    /**
     * 主题
     */
    @ViewInject(R.id.tv_register_topic)
    private TextView topicLink;

    /**
     * 手机号码
     */
    private String phoneNumber;

    /**
     * 参与明细
     */
    @ViewInject(R.id.tv_register_attendant_detail)
    private TextView attendantDetailLink;

    /**
     * 同意
     */
    @ViewInject(R.id.iv_register_agreeprotocol)
    private ImageView agreeIcon;

    /**
     * 标题
     */
    @ViewInject(R.id.tv_title)
    private TextView titleView;

    /**
     * 箭头
     */
    @ViewInject(R.id.iv_left)
    private ImageView backIcon;

    /**
     * 同意
     */
    private boolean agreed = true;

    /**
     * 国家ID
     */
    private int countryCode = 86; // 86：中国 1：美国
    /**
     * Created in initViews and called from proceedRegistration and onPositiveClick; the activity
     * learns the outcome only from the broadcasts handled by actionReceiver.
     */
    private AccountController registerPresenter;
    /**
     * A single receiver instance, so the object registered in onResume is the same one
     * unregistered in onPause.
     */
    private BroadcastReceiver actionReceiver = new ActionReceiver();

    @Override
    protected void initData(Bundle mSavedInstanceState) {
        // On KitKat and later the status bar is made translucent and tinted #00a2e9 by the tint
        // manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_resister);
        // Fills every @ViewInject field from the layout just set; those fields stay null until
        // this call, so it must follow setContentView.
        x.view().inject(this);
    }


    @Override
    protected void bindListeners() {
        backIcon.setImageResource(R.drawable.ib_register_back);
        titleView.setText(R.string.register);

        // "下一步"不可用
        nextButton.setEnabled(false);
        // Shows the icon matching agreed, which starts true, so the protocol begins as accepted.
        setAgreeIcon(agreed);
    }

    @Override
    protected void initViews(Bundle mSavedInstanceState) {
        // Optional extras let a caller replace the title and prefill the number; a missing or
        // empty extra keeps the default title and an empty field.
        Intent data = getIntent();
        // 标题
        if (IntentUtil.hasExtras(data, "register_or_forgetpwd_title")) {
            String title = data.getStringExtra("register_or_forgetpwd_title");
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
        // 号码
        if (IntentUtil.hasExtras(data, "register_or_forgetpwd_phone")) {
            String phoneNum = data.getStringExtra("register_or_forgetpwd_phone");
            if (!TextUtils.isEmpty(phoneNum)) {
                phoneInput.setText(phoneNum);
                // Puts the cursor after the prefilled digits.
                phoneInput.setSelection(phoneNum.length());
                // Brings the clear icon and next button in line with the prefilled text, e.g. an
                // 11-digit number shows the clear icon and enables next.
                updateClearButton();
            }
        }

        this.registerPresenter = new AccountController();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only these four create/register actions are delivered, and only while resumed, since
        // onPause unregisters the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                actionReceiver,
                IntentUtil.createFilter("ACTION_CREATE_APP_SUCCESS",
                        "ACTION_CREATE_APP_FAIL", "ACTION_REGISTER_APP_SUCCESS",
                        "ACTION_REGISTER_APP_FAIL"));
        // The TipDialog callback is re-attached on every resume because onPause destroys it.
        // Confirm dialogs report back through onPositiveClick only while resumed.
        TipDialog.getInstance().init(this);
        // 注册事件监听
        TipDialog.getInstance().setButtonListener(this);
        // The loading dialog singleton is bound to this activity on each resume and destroyed in
        // onPause, in step with TipDialog.
        LoadingDialog.getInstance().init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                actionReceiver);
        // Undoes the onResume setup; all three are set up again on the next resume.
        LoadingDialog.getInstance().destroy();
        // 反注册事件监听
        TipDialog.getInstance().release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initOthers() {
        // Every clickable view routes to the single onClick switch, which branches on the view id.
        backIcon.setOnClickListener(this);
        attendantDetailLink.setOnClickListener(this);
        topicLink.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        agreeIcon.setOnClickListener(this);
        /*
         * 监听手机输入框数字长度设置可用性
		 */
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, including setText("") from the clear icon, so the clear
                // icon and next button always follow the text.
                updateClearButton();
            }
        });
    }

    private void updateClearButton() {
        // The text is trimmed, so spaces alone count as empty.
        if (phoneInput.getText().toString().trim().length() > 0) {
            clearPhoneButton.setVisibility(View.VISIBLE);
            if (!nextButton.isEnabled()) {
                nextButton.setEnabled(true);
            }
        } else {
            clearPhoneButton.setVisibility(View.GONE);
        }

        // This call has the final say on next: for "1380013800" (10 digits) the clear icon shows
        // but next ends disabled, and one more digit enables it.
        updateNextButton();
    }

    /**
     * 同意图标
     */
    private void setAgreeIcon(boolean isAgree) {
        agreeIcon.setImageResource(isAgree ? R.drawable.hook_selected_green
                : R.drawable.hook_unselected);
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.et_register_phonenumber:
                    if (hasFocus) {
                        phoneContainer
                                .setBackgroundResource(R.drawable.m_bg_edit);
                        if (phoneInput.getText().toString().trim().length() > 0) {
                            clearPhoneButton
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        phoneContainer
                                .setBackgroundResource(R.drawable.m_bg_edityzm);
                        if (clearPhoneButton.isShown()) {
                            clearPhoneButton
                                    .setVisibility(View.GONE);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 显示确认对话框
     */
    private void showVerifyDialog() {
        if (countryCode == -1) {
            // 提示选国家
            ToastHelper.showResource(RegisterActivity.this,
                    R.string.activity_help_forgetpwd_tip2, Toast.LENGTH_SHORT);
        } else {
            // Stored in a field because onPositiveClick and onRegisterAppSuccess use it later,
            // after the dialog and the broadcast round trip.
            phoneNumber = phoneInput.getText().toString().trim();
            // 未同意
            if (!agreed) {
                // Agreement is required before the confirm dialog; tapping agreeIcon toggles
                // agreed.
                ToastHelper.showResource(RegisterActivity.this,
                        R.string.actvity_register_net_tip13, Toast.LENGTH_SHORT);
                return;
            }
            // 号码有错
            if (TextUtils.isEmpty(phoneNumber)) {
                // 提示输入号码
                ToastHelper.showResource(RegisterActivity.this,
                        R.string.activity_register_phonenone, Toast.LENGTH_SHORT);
            } else {
                // 号码确认框
                String numConfirmDialogMessage = getResources().getString(
                        R.string.actvity_register_dialog_msg1)
                        + "\n" + "+" + countryCode + phoneNumber;
                // 确定手机号码
                TipDialog.getInstance().showWithIndex(
                        numConfirmDialogMessage, 1001);
            }
        }
    }

    /**
     * 更新下一状态按钮的背景颜色
     */
    private void updateNextButton() {
        // Exactly 11 trimmed characters enable next and use the active background; 10 or 12
        // disable it and swap to the unselected background.
        if (phoneInput.getText().toString().trim().length() == 11) {
            nextContainer.setBackgroundResource(R.drawable.shape_recharge_btn);
            nextButton.setEnabled(true);
        } else {
            nextContainer.setBackgroundResource(R.drawable.shape_btn_unselected);
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_actvity_register_phonenumber_deleteall:
                // Clearing fires the text watcher, which hides this icon and disables next.
                phoneInput.setText("");

                break;
            case R.id.bt_register_next: // 注册
                proceedRegistration();
                break;
            case R.id.tv_register_login:// 登录
                startActivity(new Intent(RegisterActivity.this,
                        LoginActivity.class));
                // Finishing here means back from the login screen does not return to registration.
                finish();
                break;
            case R.id.tv_register_topic: // 主题
                startActivity(new Intent(RegisterActivity.this,
                        HelpActivity.class));
                break;
            case R.id.iv_register_agreeprotocol: // 同意
                // Only the flag and icon change here; the flag is checked later in
                // showVerifyDialog.
                agreed = !agreed;
                setAgreeIcon(agreed);
                break;
            case R.id.tv_register_attendant_detail: // 参与明细
                startActivity(new Intent(RegisterActivity.this,
                        Register_Attendant_DetailActivity.class));
                break;
            case R.id.iv_left: // 返回
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 注册
     */
    private void proceedRegistration() {
        // Reads 0 when no value is stored, so the createApp path runs; only a stored 1 goes
        // straight to the confirm dialog.
        int isFirstCreate = SharedPrefs.getInt(this, "is_first_create", 0);
        if (isFirstCreate == 1) {
            showVerifyDialog();
        } else {
            // The loading dialog stays up until one of the broadcast handlers dismisses it.
            LoadingDialog.getInstance().show();
            this.registerPresenter.createApp();
        }
    }

    /**
     * 登录失败
     */
    private void onCreateAppFail(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        String message = null;
        // The reason is logged only when the extra exists; an absent or empty extra falls back to
        // the fail_to_register text.
        if (IntentUtil.hasExtras(intent, "KEY_CREATE_APP")) {
            message = intent.getStringExtra("KEY_CREATE_APP");
            AppLogger.getInstance().error("login app fail reason:" + message);
        }
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.fail_to_register);
        }
        // The dialog is shown through TipDialog, which is attached only while this activity is
        // resumed.
        TipDialog.getInstance().showMessage(message);
    }

    /**
     * 登录成功
     */
    private void onCreateAppSuccess() {
        LoadingDialog.getInstance().dismiss();
        // A created app continues to the same confirm step that proceedRegistration takes directly
        // when is_first_create is 1.
        showVerifyDialog();
    }

    /**
     * 注册失败
     */
    private void onRegisterAppFail(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        String message = null;
        if (IntentUtil.hasExtras(intent, "KEY_REGISTER_APP")) {
            message = intent.getStringExtra("KEY_REGISTER_APP");
        }
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.verify_code_fail);
        }
        // Unlike onCreateAppFail, this logs even the fallback text.
        AppLogger.getInstance().error("register app fail reason:" + message);
        TipDialog.getInstance().showMessage(message);
    }

    /**
     * 注册成功
     */
    private void onRegisterAppSuccess(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        // 显示验证码界面
        String message = getString(R.string.verify_code_succss);
        ToastUtils.showToastMessage(message);
        Intent verificationIntent = new Intent(this,
                VerificationActivity.class);
        // Each extra is wrapped in a one-element array, e.g. phoneNumber {"13800138000"}, ccode
        // {86}, jumpcode {4}, so the receiving screen reads them as arrays.
        verificationIntent.putExtra("phoneNumber",
                new String[]{phoneNumber});
        verificationIntent.putExtra("ccode", new int[]{countryCode});
        verificationIntent.putExtra("jumpcode", new int[]{4});
        startActivity(verificationIntent);
        // Finishing removes this screen, so back from verification skips it.
        finish();
    }

    /**
     * 事件监听实现
     */
    @Override
    public void onPositiveClick(int flag) {
        // 1001 is the index passed to showWithIndex in showVerifyDialog; other flags are ignored.
        if (flag == 1001) {
            LoadingDialog.getInstance().show();
            // Sends the number saved when the dialog was built, not a fresh read of the input.
            this.registerPresenter.register(countryCode, phoneNumber);
        }
    }

    @Override
    public void onNegativeClick(int flag) {
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The IntentFilter from onResume admits only these four actions, so there is no
            // default case.
            switch (action) {
                case "ACTION_CREATE_APP_SUCCESS":
                    AppLogger.getInstance().info("ACTION_CREATE_APP_SUCCESS");
                    onCreateAppSuccess();
                    break;
                case "ACTION_CREATE_APP_FAIL":
                    AppLogger.getInstance().info("ACTION_CREATE_APP_FAIL");
                    onCreateAppFail(intent);
                    break;
                case "ACTION_REGISTER_APP_SUCCESS":
                    AppLogger.getInstance().info("ACTION_REGISTER_APP_SUCCESS");
                    onRegisterAppSuccess(intent);
                    break;
                case "ACTION_REGISTER_APP_FAIL":
                    AppLogger.getInstance().info("ACTION_REGISTER_APP_FAIL");
                    onRegisterAppFail(intent);
                    break;
            }
        }
    }
}
