/*
 * Runs the SMS-code verification step of account setup. It reads a phone number and country code
 * passed in as single-element arrays and starts a two-minute resend countdown. It also listens
 * both for incoming SMS, to auto-fill a four-character code, and for local broadcasts that report
 * the outcome of AccountController calls. Pressing next sends the MD5 of the typed code with the
 * combined phone string to verifyUser. A verify-success broadcast then calls login with the same
 * hash, and login success opens SetPasswordActivity. initOthers attaches listeners to views found
 * in bindListeners and uses the presenter made in initViews, so both must run before it.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.Md5Util;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.account.AccountController;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifidata.R;

/**
 * 验证界面
 */
public class VerificationActivity extends BaseActivity {

    /**
     * Created in initViews. This activity reads no return values from its calls; it reacts only to
     * the local broadcasts that ActionReceiver handles.
     */
    private AccountController presenter;
    private ImageButton backButton;
    private Button nextButton;
    private EditText codeEditText;
    private TextView resendText;
    /**
     * Taken from the first element of the "phoneNumber" extra. It stays null if the extra is
     * absent, so the combined phone string would then end in "null".
     */
    private String phoneNumber;
    /**
     * Joined to phoneNumber with no separator: 86 and "5551234" give "865551234". It stays 0 when
     * the "ccode" extra is absent or empty.
     */
    private int countryCode;
    private SmsReceiver smsReceiver;
    /**
     * Replaced on every startCountDown call, so the field refers only to the latest timer.
     */
    private ResendTimer resendTimer;
    private TextView helpText;
    /**
     * Shared by both verify-failure handlers, which set its message before each show. Its positive
     * button has an empty listener, so tapping it just closes the dialog.
     */
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach it.
     */
    private BroadcastReceiver actionReceiver = new ActionReceiver();

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On KitKat and later the status bar turns translucent and gets a tint. Earlier versions
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);

        }

        // The layout must be set here so that bindListeners can find its views.
        setContentView(R.layout.activity_verification);
    }

    @Override
    protected void bindListeners() {
        // Shown while verify and login are in progress. The login handlers and the verify-fail
        // handler dismiss it, but verify success does not, because it chains straight into login.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.base_wait));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.actvity_register_dialog_msg5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog = builder.create();

        backButton = (ImageButton) findViewById(R.id.ib_verification_back);
        nextButton = (Button) findViewById(R.id.bt_verification_next);
        codeEditText = (EditText) findViewById(R.id.et_verification_mes);
        resendText = (TextView) findViewById(R.id.tv_verification_getmesag);
        helpText = (TextView) findViewById(R.id.tv_login_help);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        presenter = new AccountController();
        // Started at once, so the resend link is disabled from the first tick until the countdown
        // ends.
        startCountDown();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("phoneNumber")) {
                String[] phoneNumberArray = bundle
                        .getStringArray("phoneNumber");
                // Only the first array element is used; an empty array leaves the field at its
                // default.
                if(phoneNumberArray.length>0){
                    phoneNumber = phoneNumberArray[0];
                }
            }
            if (bundle.containsKey("ccode")) {
                int[] codeArray = bundle
                        .getIntArray("ccode");
                if(codeArray.length>0){
                    countryCode = codeArray[0];
                }
            }
        }

        // These six actions must match the cases in ActionReceiver's switch; any action missing
        // here never reaches it.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, IntentUtil.createFilter("ACTION_VERIFY_APP_SUCCESS",
                "ACTION_VERIFY_APP_FAIL", "ACTION_LOGIN_SUCCESS", "ACTION_LOGIN_FAIL",
                "ACTION_VERIFY_AGAIN_FAIL", "ACTION_VERIFY_AGAIN_SUCCESS"));

        // Stays registered until onDestroy unregisters it.
        registerSmsReceiver();
    }

    @Override
    protected void initOthers() {
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending restarts the countdown, which disables the link again, and passes the
                // combined phone string to resetPassword.
                startCountDown();
                String phone = countryCode + phoneNumber;
                presenter.resetPassword(phone);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reopens RegisterActivity and finishes this screen, so it is not left on the
                // back stack.
                Intent intent = new Intent(VerificationActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // Only an empty trimmed input is rejected; a code of any length is sent on.
                if (TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
                    ToastHelper.showResource(VerificationActivity.this, R.string.toast_verification_etisempty, Toast.LENGTH_SHORT);
                } else {
                    progressDialog.show();
                    String phone = countryCode + phoneNumber;
                    // Only the hash is sent. handleVerifyAppSuccess rehashes the field's current
                    // text, so editing the field before that broadcast arrives changes the login
                    // value.
                    String pwd = Md5Util.md5(codeEditText.getText().toString().trim());
                    presenter.verifyUser(phone, pwd);
                }
            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting the text from an SMS also passes through here, so an auto-filled code
                // highlights the button too.
                if (null == codeEditText.getText()) {
                    AppLogger.getInstance().info("UUWIFI et_verification_mes.getText() is null");
                    return;
                }
                String str = codeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    AppLogger.getInstance().info("UUWIFI input str is null");
                    return;
                }
                int len = str.length();
                // Only an exact length of four changes the background; shorter or longer input
                // leaves it as it is.
                if (len == 4) {
                    nextButton.setBackgroundResource(R.drawable.shape_recharge_btn);
                }
            }
        });

        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerificationActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // 120300 ms in 1000 ms steps: the first tick sees about 120300 ms, and 120300 / 1000 shows
        // 120. The shown number then drops by one each second until onFinish.
        resendTimer = new ResendTimer(120300L, 1000L);
        resendTimer.start();
    }

    /**
     * 注册短信广播
     */
    public void registerSmsReceiver() {
        smsReceiver = new SmsReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority puts this receiver ahead of lower-priority receivers of the ordered
        // SMS broadcast, so its abortBroadcast can stop their delivery.
        intentFilter.setPriority(Integer.MAX_VALUE);//提高广播级别
        registerReceiver(smsReceiver, intentFilter);
    }

    /**
     * 倒计时类
     */
    private class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture,
                           long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Once the countdown ends, the link turns clickable again and shows the tip1 text in
            // the title color.
            resendText.setText(getResources().getString(R.string.activity_verification_tip1));
            resendText.setTextColor(getResources().getColor(R.color.title_color));
            resendText.setClickable(true);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onTick(long millisUntilFinished) {
            resendText.setClickable(false);
            resendText.setTextColor(getResources().getColor(R.color.color_gray));
            // The whole seconds left go in a colored span with size 15, followed by the tip2 text;
            // for example, 59999 ms shows "59 ".
            CharSequence spannableString = AppConfig.createColoredSpan((millisUntilFinished / 1000) + " ", Color.parseColor("#00a2e9"), 15);
            resendText.setText(spannableString);
            resendText.append(getResources().getString(R.string.activity_verification_tip2));
        }
    }

    /**
     * 广播 接收短信 内部类
     */
    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                // Each PDU is decoded in order and their bodies are joined, so a multipart SMS is
                // checked as one text.
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                SmsMessage[] msg = new SmsMessage[pdus.length];
                StringBuilder message = new StringBuilder();
                for (int i = 0; i < pdus.length; i++) {
                    msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    message.append(msg[i].getDisplayMessageBody());
                }

                // Only messages that end exactly in "<UUWIFI>" are used; other SMS pass through
                // untouched.
                if (message.toString().endsWith("<UUWIFI>")) {
                    fillCodeFromSms(message.toString());
                    abortBroadcast();//终止广播继续传递
                }
            }
        }
    }

    /**
     * 填充短信验证码
     *
     * @param body 短信内容
     */
    public void fillCodeFromSms(String body) {
        // Needs a colon and at least four characters after the first colon. In "Code:1234
        // <UUWIFI>" the colon is at index 4, 4 + 5 = 9 fits the length, and substring(5, 9) gives
        // "1234".
        if (TextUtils.isEmpty(body) || !body.contains(":") || (body.indexOf(":") + 5 > body.length())){
            return;
        }
        String codeStr = body.substring(body.indexOf(":") + 1, body.indexOf(":") + 5);
        if (!TextUtils.isEmpty(codeStr)) {
            // This only fills the field; the user still has to press next to submit.
            codeEditText.setText(codeStr);
        }

    }

    /*
     *删除广播
     */
    @Override
    protected void onDestroy() {
        // Pairs with the two registrations made in initViews.
        unregisterReceiver(smsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        // Unlike the back button, a left fling opens RegisterActivity without finishing this
        // activity.
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view has focus and that view has a window token.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_VERIFY_APP_SUCCESS":
                    AppLogger.getInstance().info("ACTION_VERIFY_APP_SUCCESS");
                    handleVerifyAppSuccess(intent);
                    break;
                case "ACTION_VERIFY_APP_FAIL":
                    AppLogger.getInstance().info("ACTION_VERIFY_APP_FAIL");
                    handleVerifyAppFail(intent);
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    AppLogger.getInstance().info("ACTION_LOGIN_SUCCESS");
                    handleLoginSuccess(intent);
                    break;
                case "ACTION_LOGIN_FAIL":
                    AppLogger.getInstance().info("ACTION_LOGIN_FAIL");
                    handleLoginFail(intent);
                    break;
                case "ACTION_VERIFY_AGAIN_FAIL":
                    AppLogger.getInstance().info("ACTION_VERIFY_AGAIN_FAIL");
                    handleVerifyAgainFail(intent);
                    break;
                case "ACTION_VERIFY_AGAIN_SUCCESS":
                    AppLogger.getInstance().info("ACTION_VERIFY_AGAIN_SUCCESS");
                    handleVerifyAgainSuccess(intent);
                    break;
                // Actions not listed above are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * 登录失败
     *
     * @param intent intent
     */
    private void handleLoginFail(Intent intent) {
        progressDialog.dismiss();
        String errorString = "";
        // The server's text from "KEY_ACTION_LOGIN" is preferred; when it is missing or empty, the
        // fixed login_fail string is shown instead.
        if (IntentUtil.hasExtras(intent, "KEY_ACTION_LOGIN")) {
            errorString = intent
                    .getStringExtra("KEY_ACTION_LOGIN");
        }

        //如果返回的错误信息为空，则获取系统固定的提示信息
        if (TextUtils.isEmpty(errorString)) {
            errorString = getString(R.string.login_fail);
        }
        ToastUtils.showToastMessage(errorString);
    }

    /**
     * 处理登录成功
     *
     * @param intent intent
     */
    private void handleLoginSuccess(Intent intent) {
        progressDialog.dismiss();
        AppLogger.getInstance().info("actLoginSuccess   tmk");
        Intent setPasswordIntent = new Intent(this, SetPasswordActivity.class);
        // The values are passed as single-element arrays, in the same format this activity reads.
        // The keys are "ccode" and "phonenum".
        setPasswordIntent.putExtra("ccode", new int[]{countryCode});
        setPasswordIntent.putExtra("phonenum", new String[]{phoneNumber});
        startActivity(setPasswordIntent);
        finish();
    }

    /**
     * 从广播中过去失败错误信息
     */
    private void handleVerifyAppFail(Intent intent) {
        progressDialog.dismiss();
        String errorString = "";
        if (IntentUtil.hasExtras(intent, "KEY_VERIFY_APP")) {
            errorString = intent
                    .getStringExtra("KEY_VERIFY_APP");
        }
        // The translated text replaces the raw one when it is non-empty or when the raw text is
        // empty. A raw value "X" with no translation is kept as "X"; if both are empty,
        // check_code_fail is used.
        String translatedError = AppConfig
                .getErrorMessage(errorString);
        if (!TextUtils.isEmpty(translatedError) || TextUtils.isEmpty(errorString)) {
            errorString = translatedError;
        }
        if (TextUtils.isEmpty(errorString)) {
            errorString = getString(R.string.check_code_fail);
        }
        alertDialog.setMessage(errorString);
        alertDialog.show();
    }

    /**
     * 处理验证请求成功
     *
     * @param intent intent
     */
    private void handleVerifyAppSuccess(Intent intent) {
        // A successful verification logs in with the same phone string, the hashed code as the
        // password and the country code as text. The progress dialog stays up until a login
        // broadcast arrives.
        String phone = countryCode + phoneNumber;
        String pwd = Md5Util.md5(codeEditText.getText().toString().trim());
        presenter.login(phone, pwd, String.valueOf(countryCode));
    }

    /**
     * 处理再次验证成功
     *
     * @param intent intent
     */
    private void handleVerifyAgainSuccess(Intent intent) {
        // Only a toast is shown; nothing else changes.
        ToastUtils.showToastResource(R.string.verify_code_succss);
    }

    /**
     * 从广播中过去失败错误信息
     */
    private void handleVerifyAgainFail(Intent intent) {
        String errorString = "";
        if (IntentUtil.hasExtras(intent, "KEY_VERIFY_AGAIN")) {
            errorString = intent
                    .getStringExtra("KEY_VERIFY_AGAIN");
        }
        // This uses the same preference order as handleVerifyAppFail but falls back to msg_fail.
        // It does not touch the progress dialog, since resending never shows it.
        String translatedError = AppConfig
                .getErrorMessage(errorString);
        if (!TextUtils.isEmpty(translatedError) || TextUtils.isEmpty(errorString)) {
            errorString = translatedError;
        }

        if (TextUtils.isEmpty(errorString)) {
            errorString = getString(R.string.msg_fail);
        }
        alertDialog.setMessage(errorString);
        alertDialog.show();
    }

}
