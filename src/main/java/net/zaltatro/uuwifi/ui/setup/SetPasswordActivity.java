/*
 * Lets the user choose a new password, confirm it and then signs them in with it. The confirm
 * button checks both fields, keeps the MD5 of the new password in pwd and asks AccountController
 * to change the cached old password to it. Results come back as local broadcasts to
 * ResultReceiver, which is registered in initViews and unregistered in onDestroy. After a
 * successful change a TipDialog shows a countdown; when it ends, or when the dialog's button is
 * pressed, registerAccount logs in with the country code, the phone number and pwd. The login
 * result then opens MainActivity or LoginActivity and closes this screen.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.Md5Util;
import net.zaltatro.app.util.RegexUtil;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.account.AccountController;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Also acts as the TipDialog's button listener, so the REGISTER id given to showWithOneButton
 * comes back to onPositiveClick.
 */
public class SetPasswordActivity extends BaseActivity implements TipDialog.ButtonClickListener {

    /**
     * Shown while the password change runs; each of the four broadcast handlers dismisses it
     * first.
     */
    private ProgressDialog m_pd;
    @ViewInject(R.id.ib_set_password_back)
    private ImageButton m_ib_back;
    @ViewInject(R.id.ll_setpassword_pwd)
    LinearLayout m_ll_pwd;
    @ViewInject(R.id.et_setpassword_pwd)
    EditText m_et_pwd;
    @ViewInject(R.id.iv_setpassword_pwd_deleteall)
    ImageView m_iv_pwd_deleteall;
    @ViewInject(R.id.ll_setpassword_pwd_again)
    LinearLayout m_ll_pwdAgain;
    @ViewInject(R.id.et_setpassword_pwd_again)
    EditText m_et_pwdAgain;
    @ViewInject(R.id.iv_setpassword_pwd_again_deleteall)
    ImageView m_iv_pwdAgain_deleteall;
    @ViewInject(R.id.bt_setpassword_contain)
    Button m_bt_setpassword_contain;
    @ViewInject(R.id.tv_register_attendant_detail)
    TextView m_register_attendant_detail;
    @ViewInject(R.id.iv_register_agreeprotocol)
    ImageView m_iv_register_agreeprotocol;
    @ViewInject(R.id.tv_register_login)
    TextView m_register_login;
    @ViewInject(R.id.tv_login_help)
    TextView m_tv_login_help;

    /**
     * Agreement to the terms starts as given; the confirm button stops while it is false, and the
     * tick icon toggles it through updateAgreeIcon.
     */
    private boolean agreed = true;
    private int countryCode; //国家代码
    private String phoneNumber; // 手机号码
    /**
     * Used only for the password change; registerAccount logs in through a new AccountController.
     */
    private AccountController accountApi;
    /**
     * Id passed with the success dialog and matched in onPositiveClick to start the login early.
     */
    private static final int REGISTER = 7;
    private CountDownTimer countDownTimer;
    /**
     * Holds the confirmation text and then its MD5 hash; registerAccount sends this hash as the
     * login password, so a successful confirm click must set it first.
     */
    private String pwd;

    private BroadcastReceiver resultReceiver = new ResultReceiver();
    @Override
    protected void initData(Bundle savedInstanceState) {
        // 设置沉侵式状态栏，当Build.VERSION.SDK_INT >= 19
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }

        setContentView(R.layout.activity_setpassword);
        // Binds every @ViewInject field from the layout set just above; the listeners in
        // initOthers use these fields.
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
        m_pd = new ProgressDialog(SetPasswordActivity.this);
        m_pd.setMessage(getString(R.string.base_wait));

        // The TipDialog singleton is set up here and released in onDestroy.
        TipDialog.getInstance().init(this);
        TipDialog.getInstance().setButtonListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        accountApi = new AccountController();

        // 3300 ms with a 1000 ms step: onTick shows whole seconds by integer division, so the
        // first tick reads 3, and onFinish starts the login after about 3.3 s.
        countDownTimer = new SetPasswordActivity.RegisterCountDown(3300, 1000); // 总时长，间隔时长

        // The extras bundle is read with no null check, so this screen must be started with
        // extras. phonenum and ccode arrive as arrays and only their first entry is kept, so
        // phoneNumber stays null and countryCode stays 0 when a key is missing or its array is
        // empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("phonenum")) {
            String[] values = bundle.getStringArray("phonenum");
            if (values.length > 0) {
                phoneNumber = values[0];
            }
        }

        if (bundle.containsKey("ccode")) {
            int[] values = bundle.getIntArray("ccode");
            if (values.length > 0) {
                countryCode = values[0];
            }
        }
        // Registered here and unregistered in onDestroy, so broadcasts are handled only while this
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver,
                IntentUtil.createFilter(new String[]{"ACTION_LOGIN_FAIL",
                        "ACTION_LOGIN_SUCCESS", "ACTION_ALTER_PWD_SUCCESS", "ACTION_ALTER_PWD_FAIL"}));
    }

    @Override
    protected void initOthers() {
        m_ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // One listener serves both fields and tells them apart by view id. A focused field gets
        // the active background and shows its clear icon only if its trimmed text is non-empty; a
        // field that loses focus gets the other background and hides its icon.
        View.OnFocusChangeListener pwdChange = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {
                    case R.id.et_setpassword_pwd:
                        if (hasFocus) {
                            m_ll_pwd.setBackgroundResource(R.drawable.m_bg_edit);
                            if (m_et_pwd.getText().toString().trim().length() > 0) {
                                m_iv_pwd_deleteall.setVisibility(View.VISIBLE);
                            } else {
                                m_iv_pwd_deleteall.setVisibility(View.GONE);
                            }
                        } else {
                            m_ll_pwd.setBackgroundResource(R.drawable.m_bg_edityzm);
                            m_iv_pwd_deleteall.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.et_setpassword_pwd_again:
                        if (hasFocus) {
                            m_ll_pwdAgain.setBackgroundResource(R.drawable.m_bg_edit);
                            if (m_et_pwdAgain.getText().toString().trim().length() > 0) {
                                m_iv_pwdAgain_deleteall.setVisibility(View.VISIBLE);
                            } else {
                                m_iv_pwdAgain_deleteall.setVisibility(View.GONE);
                            }
                        } else {
                            m_ll_pwdAgain.setBackgroundResource(R.drawable.m_bg_edityzm);
                            m_iv_pwdAgain_deleteall.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };

        m_et_pwd.setOnFocusChangeListener(pwdChange);
        m_et_pwdAgain.setOnFocusChangeListener(pwdChange);

        m_et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the trimmed text, so a field that holds only spaces shows
                // no icon.
                if (m_et_pwd.getText().toString().trim().length() > 0) {
                    AppLogger.getInstance().debug("UUWIFI SetPasswordActivity 156 iv_setpassword_pwd_deleteall");
                    m_iv_pwd_deleteall.setVisibility(View.VISIBLE);
                } else {
                    AppLogger.getInstance().debug("UUWIFI SetPasswordActivity 159 iv_setpassword_pwd_deleteall");
                    m_iv_pwd_deleteall.setVisibility(View.GONE);
                }
            }
        });

        m_et_pwdAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Besides the clear icon, this watcher sets the confirm button's background: it
                // switches to the highlighted shape when both trimmed texts are non-empty and
                // equal, e.g. "abc123" and "abc123 ". It runs only on edits to this second field,
                // so a later change to the first field does not check the match again.
                if (m_et_pwdAgain.getText().toString().trim().length() > 0) {
                    m_iv_pwdAgain_deleteall.setVisibility(View.VISIBLE);
                    if (m_et_pwd.getText().toString().trim().length() != 0) {
                        if (s.length() > 0) {
                            if (m_et_pwd.getText().toString().trim().equals(m_et_pwdAgain.getText().toString().trim())) {
                                m_bt_setpassword_contain.setBackgroundResource(R.drawable.shape_recharge_btn);
                            }
                        }
                    }
                    AppLogger.getInstance().debug("UUWIFI SetPasswordActivity 181 iv_setpassword_pwd_again_deleteall");
                } else {
                    AppLogger.getInstance().debug("UUWIFI SetPasswordActivity 183 iv_setpassword_pwd_again_deleteall");
                    m_iv_pwdAgain_deleteall.setVisibility(View.GONE);
                }
            }
        });

        m_bt_setpassword_contain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // 未同意
                if (!agreed) {
                    ToastHelper.showResource(SetPasswordActivity.this, R.string.actvity_register_net_tip13, Toast.LENGTH_SHORT);
                    return;
                }
                // Checks run in this order and stop at the first failure: non-empty, 6 to 20
                // characters, letters and digits only, then equal to the trimmed second field. For
                // example "abc12" fails the length check and "abc_123" fails the character check.
                String password = m_et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastHelper.showResource(SetPasswordActivity.this, R.string.activity_setpassword_tip1, Toast.LENGTH_SHORT);
                    return;
                }
                if (password.length() < 6 || password.length() > 20) {
                    ToastHelper.showResource(SetPasswordActivity.this, R.string.activity_setpassword_tip2, Toast.LENGTH_SHORT);
                    return;
                }
                String passwordRegex = "[A-Za-z0-9]*";
                if(!RegexUtil.matchesRegex(passwordRegex, password)) {
                    ToastUtils.showToastResource(R.string.pwd_contain_letter_number);
                    return;
                }
                // The trimmed confirmation is kept in the field, not a local, because
                // registerAccount needs it later.
                pwd = m_et_pwdAgain.getText().toString().trim();
                if (!password.equals(pwd)) {
                    ToastHelper.showResource(SetPasswordActivity.this, R.string.activity_setpassword_tip4, Toast.LENGTH_SHORT);
                    return;
                }
                // pwd equals a non-empty password at this point, so it is always replaced by its
                // MD5 hash before it is sent.
                if (!TextUtils.isEmpty(pwd)) {
                    pwd = Md5Util.md5(pwd);
                }
                m_pd.show();
                // The old password comes from the "cachevalue" store under the account password
                // key, and is an empty string when none is saved; this screen then waits for
                // ACTION_ALTER_PWD_SUCCESS or ACTION_ALTER_PWD_FAIL.
                String oldpwd = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.passwordKey, "");
                accountApi.changePassword(oldpwd, pwd);
            }
        });

        m_iv_register_agreeprotocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAgreeIcon(!agreed);
            }
        });

        m_register_attendant_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetPasswordActivity.this, Register_Attendant_DetailActivity.class);
                startActivity(intent);
            }
        });

        m_register_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going to login closes this screen; the terms and help screens open on top of it
                // instead.
                Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        m_tv_login_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetPasswordActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Keeps the agreed flag and the tick image in step, so agreement should change only through
     * here.
     */
    private void updateAgreeIcon(boolean isAgree) {
        agreed = isAgree;
        m_iv_register_agreeprotocol.setImageResource(agreed ? R.drawable.hook_selected_green : R.drawable.hook_unselected);
    }

    /**
     * Shows the one-button notice tagged REGISTER and starts the timer, whose ticks rewrite that
     * dialog's message.
     */
    private void startCountDown() {
        TipDialog.getInstance().showWithOneButton(getString(R.string.activity_setpassword_tip5), REGISTER, getResources().getString(R.string.activity_country_btn));
        if(countDownTimer != null) {
            countDownTimer.start();
        }
    }

    /**
     * Joins the country code and phone number as text, e.g. 86 and "5550100" give "865550100", and
     * logs in with the hashed pwd and the country code as a string.
     */
    private void registerAccount() {
        String registerAccount = countryCode + phoneNumber;
        AccountController api = new AccountController();
        api.login(registerAccount, pwd, String.valueOf(countryCode));
    }

    /**
     * Times the pause between the password change and the automatic login.
     */
    public class RegisterCountDown extends CountDownTimer{

        public RegisterCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The message is the notice text, a space, the whole seconds left (2300 ms shows 2)
            // and a suffix string.
            String tip = getString(R.string.activity_setpassword_tip5) + " " + millisUntilFinished / 1000 + getString(R.string.activity_setpassword_tip6);
            TipDialog.getInstance().setMessage(tip);
        }

        @Override
        public void onFinish() {
            // Reached only when the countdown runs out; pressing the dialog's button cancels the
            // timer first and logs in from onPositiveClick instead.
            TipDialog.getInstance().dismiss();
            registerAccount();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops a login that would otherwise fire after this activity is
        // gone; the TipDialog singleton and the receiver are released too.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        TipDialog.getInstance().release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        // Returns early when the input method is inactive or no view has focus; the focused view
        // must also have a window token before the keyboard is hidden.
        if (!(imm.isActive() && getCurrentFocus() != null)){
            return;
        }
        if (getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onPositiveClick(int value) {
        // Only REGISTER, the success dialog's id, does anything; other ids are ignored.
        switch (value) {
            case REGISTER:
                // The countdown would log in a second time when it ends.
                countDownTimer.cancel();
                registerAccount();
                break;
            default:
                break;
        }
    }
    /**
     * Negative clicks need no handling because the success dialog has only one button.
     */
    @Override
    public void onNegativeClick(int value) {

    }
    private class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sends each of the four actions to its own handler; any other action is ignored.
            switch (intent.getAction()) {
                case "ACTION_LOGIN_SUCCESS":
                    AppLogger.getInstance().debug("ACTION_LOGIN_SUCCESS");
                    handleLoginSuccess(intent);
                    break;
                case "ACTION_LOGIN_FAIL":
                    AppLogger.getInstance().debug("ACTION_LOGIN_FAIL");
                    handleLoginFail(intent);
                    break;
                case "ACTION_ALTER_PWD_SUCCESS":
                    AppLogger.getInstance().debug("ACTION_ALTER_PWD_SUCCESS");
                    handleAlterPwdSuccess(intent);
                    break;
                case "ACTION_ALTER_PWD_FAIL":
                    AppLogger.getInstance().debug("ACTION_ALTER_PWD_FAIL");
                    handleAlterPwdFail(intent);
                    break;
            }
        }
    }

    /**
     * Shows a message for the failure reason, then always returns to LoginActivity and closes this
     * screen, even when there is no reason extra. Reasons that contain "121" or "122" map to their
     * own strings; any other non-empty text is shown as it is.
     */
    private void handleLoginFail(Intent intent) {
        m_pd.dismiss();
        String reason = "";
        if (IntentUtil.hasExtras(intent, "KEY_ACTION_LOGIN")) {
            reason = intent.getStringExtra("KEY_ACTION_LOGIN");
            AppLogger.getInstance().error("login app fail reason:" + reason);
            if(reason.contains("121")) {
                ToastUtils.showToastResource(R.string.actvity_login_tip121);
            }else if(reason.contains("122")) {
                ToastUtils.showToastResource(R.string.actvity_login_tip122);
            }else if (!TextUtils.isEmpty(reason)) {
                ToastUtils.showToastMessage(reason);
            }
        }
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        this.finish();
    }
    /**
     * Login succeeded, so the main screen replaces this one.
     */
    private void handleLoginSuccess(Intent intent) {
        m_pd.dismiss();
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        this.finish();
    }

    /**
     * Picks the message in three steps: the text AppConfig maps for the raw error wins; if that is
     * empty, the raw error is used; if both are empty, the generic failure string. The user stays
     * on this screen and can try again.
     */
    private void handleAlterPwdFail(Intent intent) {
        m_pd.dismiss();
        String msg = null;
        if (IntentUtil.hasExtras(intent, "KEY_ALTER_PWD")) {
            msg = intent.getStringExtra("KEY_ALTER_PWD");
        }
        String translatedError = AppConfig.getErrorMessage(msg);
        msg = TextUtils.isEmpty(translatedError) && !TextUtils.isEmpty(msg) ? msg : translatedError;
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.toast_alter_password_fail);
        }
        TipDialog.getInstance().showWithPositiveText(msg, "");
    }

    /**
     * A successful change does not log in at once: it starts the countdown, and either its end or
     * the dialog's button calls registerAccount.
     */
    private void handleAlterPwdSuccess(Intent intent) {
        m_pd.dismiss();
        startCountDown();
    }

}
