/*
 * Lets the user pick a recharge amount, either by tapping one of six preset buttons or by typing a
 * figure into moneyInput, then checks it and opens PayActivity with a PayParameterBean for that
 * amount. The shared field selectedAmount holds the current choice. Preset clicks set it directly,
 * and typed text replaces it through afterTextChanged, but only while moneyInput has focus. Every
 * change refreshes the "should pay" line. submitRecharge reads selectedAmount once more when
 * confirm is tapped. bindListeners needs the views that initData injects, and it starts the screen
 * on the 100 preset, which matches the field's initial value.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.KeyboardUtil;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppEnums;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ib_activity_recharge_back)
    ImageButton backButton;
    @ViewInject(R.id.tv_activity_recharge_account_name)
    TextView accountNameView;
    @ViewInject(R.id.ll_activity_recharge_account_name)
    LinearLayout accountNameLayout;
    @ViewInject(R.id.tv_activity_recharge_money_50)
    TextView money50View;
    @ViewInject(R.id.tv_activity_recharge_money_100)
    TextView money100View;
    @ViewInject(R.id.tv_activity_recharge_money_200)
    TextView money200View;
    @ViewInject(R.id.tv_activity_recharge_money_500)
    TextView money500View;
    @ViewInject(R.id.tv_activity_recharge_money_1000)
    TextView money1000View;
    @ViewInject(R.id.tv_activity_recharge_money_2000)
    TextView money2000View;
    @ViewInject(R.id.tv_activity_recharge_money)
    EditText moneyInput;
    @ViewInject(R.id.et_activity_recharge_money_else)
    EditText otherMoneyInput;
    @ViewInject(R.id.tv_recharge_confirm)
    TextView confirmView;
    @ViewInject(R.id.tv_should_payment)
    TextView shouldPaymentView;
    /**
     * Filled from preferences in bindListeners and shown in accountNameView; an empty value makes
     * submitRecharge return without doing anything.
     */
    String cachedAccountName = null;
    /**
     * Holds the amount as text, not as a number; it can become "" when the focused input field is
     * emptied, which submitRecharge treats as nothing to submit.
     */
    private String selectedAmount = "100";

    private AlertDialog alertDialog;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_recharge);
        x.view().inject(this);

    }

    @Override
    protected void bindListeners() {

        // One dialog is built once and reused for every warning; its OK button only dismisses it,
        // and each caller sets the message just before calling show().
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog = builder.create();

        // An empty string is the default when no phone number is cached, so the account line then
        // shows blank.
        cachedAccountName = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
        accountNameView.setText(cachedAccountName);
        otherMoneyInput.clearFocus();
        // The phone input type brings up a numeric-style keypad on the other-amount field.
        otherMoneyInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Highlights the 100 button and writes the pay line for the initial "100" without changing
        // selectedAmount.
        selectMoneyButton(money100View);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initOthers() {

        money200View.setOnClickListener(this);
        money50View.setOnClickListener(this);
        money100View.setOnClickListener(this);
        money500View.setOnClickListener(this);
        money1000View.setOnClickListener(this);
        money2000View.setOnClickListener(this);
        backButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        accountNameLayout.setVisibility(View.VISIBLE);

        backButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Only unregisters itself after the first layout pass
                backButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Emptying the field skips validation, so the text colour is left as it was.
                if (charSequence.length() > 0) {

                    try {
                        int selectedAmountInt = Integer.parseInt(charSequence.toString());
                        // Examples: 300 turns black; 250 turns red with no dialog; 20000 turns red
                        // and shows the over-max dialog. The check runs again on every keystroke,
                        // so the dialog can pop up once per character typed past 10000.
                        if (selectedAmountInt % 100 == 0 && selectedAmountInt <= 10000) {
                            moneyInput.setTextColor(getResources().getColor(R.color.color_black));
                        } else {
                            moneyInput.setTextColor(0xffff0000);
                            if (selectedAmountInt > 10000) {
                                alertDialog.setMessage(getString(R.string.more_than_max_amount));
                                alertDialog.show();
                            }

                        }
                    } catch (NumberFormatException e) {
                        alertDialog.setMessage(getString(R.string.more_than_max_amount));
                        alertDialog.show();
                    }


                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The focus check keeps selectMoneyButton's setText("") from wiping a preset
                // amount, because that method clears focus before it empties the field.
                if (moneyInput.isFocused()) {
                    // Example: typing "600" sets selectedAmount to "600" and the pay line to the
                    // pay prefix followed by "600 " and the unit string.
                    selectedAmount = moneyInput.getText().toString().trim();
                    String selectedFormat = selectedAmount + " " + getResources().getString(R.string.activity_account_money);
                    shouldPaymentView.setText(getString(R.string.activity_recharge_pay) + selectedFormat);
                }

            }
        });
        // Focusing the field only removes the preset highlights. selectedAmount keeps the preset
        // value until text is actually entered.
        moneyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    resetMoneyBackgrounds();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_activity_recharge_back:
                finish();
                break;
            // Each preset case sets selectedAmount before calling selectMoneyButton, because that
            // method logs and displays the field's current value.
            case R.id.tv_activity_recharge_money_50:
                selectedAmount = String.valueOf(50);
                selectMoneyButton(money50View);
                break;
            case R.id.tv_activity_recharge_money_100:
                selectedAmount = String.valueOf(100);
                selectMoneyButton(money100View);
                break;
            case R.id.tv_activity_recharge_money_200:
                selectedAmount = String.valueOf(200);
                selectMoneyButton(money200View);
                break;
            case R.id.tv_activity_recharge_money_500:
                selectedAmount = String.valueOf(500);
                selectMoneyButton(money500View);
                break;
            case R.id.tv_activity_recharge_money_1000:
                selectedAmount = String.valueOf(1000);
                selectMoneyButton(money1000View);
                break;
            case R.id.tv_activity_recharge_money_2000:
                selectedAmount = String.valueOf(2000);
                selectMoneyButton(money2000View);
                break;
            case R.id.tv_recharge_confirm:
                submitRecharge();
                break;
            default:
                break;
        }
    }

    /**
     * Callers must set selectedAmount first. Focus is cleared before the text is emptied so that
     * the watcher's afterTextChanged, which acts only while focused, does not overwrite the amount
     * with "".
     */
    private void selectMoneyButton(TextView view) {

        moneyInput.clearFocus();
        moneyInput.setText("");
        KeyboardUtil.hideKeyboard(moneyInput, InputMethodManager.HIDE_NOT_ALWAYS);
        resetMoneyBackgrounds();
        view.setBackgroundResource(R.drawable.bg_recharge);
        AppLogger.getInstance().debug("recharge activity money: " + selectedAmount);
        String selectedFormat = selectedAmount + " " + getResources().getString(R.string.activity_account_money);
        shouldPaymentView.setText(getString(R.string.activity_recharge_pay) + selectedFormat);
    }

    /**
     * Gives all six preset buttons the unselected background, so that at most one highlight
     * remains once a caller sets it.
     */
    private void resetMoneyBackgrounds() {

        money200View.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        money50View.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        money100View.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        money500View.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        money1000View.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        money2000View.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
    }

    /**
     * Returns silently when no account name is shown or no amount is set. The whole-hundred rule
     * applies only when moneyInput holds text; an amount above 10000 is refused either way.
     */
    private void submitRecharge() {

        if (TextUtils.isEmpty(accountNameView.getText().toString().trim())) {
            return;
        }
        try {
            if (TextUtils.isEmpty(selectedAmount)) {
                return;
            }
            // The preset 50 passes this check: 50 % 100 is 50, but moneyInput is empty. A typed
            // "250" is rejected with a toast.
            if (Integer.parseInt(selectedAmount) % 100 != 0 && !TextUtils.isEmpty(moneyInput.getText())) {
                ToastUtils.showToastMessage(getString(R.string.enter_whole_hundred_amount));
                return;
            }
            if (Integer.parseInt(selectedAmount) > 10000) {
                ToastUtils.showToastMessage(getString(R.string.more_than_max_amount));
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(this, PayActivity.class);
        PayParameterBean payParameterBean = new PayParameterBean();
        // The order is a balance top-up with package id "0".
        payParameterBean.setOrdertype(AppEnums.OrderType.ORDER_BAL.toString());
        // Example: "300" becomes 300.0. The amount is the int checked above.
        payParameterBean.setAmount(Integer.parseInt(selectedAmount));
        payParameterBean.setPkgId("0");
        payParameterBean.setBlSupportAct(false);// 不支持余额支付
        payParameterBean.setBlSupportAl(true); // 支付宝支付
        payParameterBean.setBlSupportWx(true); // 微信支付
        intent.putExtra("PayParameterBean", payParameterBean);
        startActivity(intent);
    }

    /**
     * Opens MainActivity after the base fling handling; this activity is not finished here, so it
     * stays on the back stack.
     */
    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
