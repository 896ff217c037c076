/*
 * Takes the user through paying for an order described by a PayParameterBean passed in the
 * starting intent. The pay options offered are the ali, wx and account layouts that both the
 * resource flags and the bean allow. bindListeners fills the screen from the bean, and the pay
 * button sends the order through ApiRequests.createPackageOrder. The server's reply arrives later
 * as one of four local broadcasts, which PayReceiver routes to one handler per outcome. A wx order
 * becomes a PayReq sent through wxApi. An ali order runs PayTask on a worker thread, and its
 * result returns to the main thread through PayHandler. An account order succeeds at once. Each
 * success path shows the tip dialog and broadcasts an update chosen by the orderType saved in
 * startPay.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.ShareConstants;
import net.zaltatro.uuwifi.account.ApiRequests;
import net.zaltatro.uuwifi.AppConfig;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.bean.PayResult;
import net.zaltatro.uuwifi.AppEnums.OrderType;
import net.zaltatro.uuwifi.AppEnums.PayType;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifidata.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * Also serves as the TipDialog listener, so a tap on the success dialog's positive button reaches
 * onPositiveClick.
 */
public class PayActivity extends BaseActivity implements
        View.OnClickListener, TipDialog.ButtonClickListener {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    @ViewInject(R.id.iv_activity_recharge_zfb_status)
    private ImageView aliStatusIcon;
    @ViewInject(R.id.iv_activity_recharge_wx_status)
    private ImageView wxStatusIcon;
    @ViewInject(R.id.iv_activity_recharge_account_status)
    private ImageView accountStatusIcon;
    @ViewInject(R.id.ll_activity_recharge_zfb)
    private LinearLayout aliLayout;
    @ViewInject(R.id.ll_activity_recharge_wx)
    private LinearLayout wxLayout;
    @ViewInject(R.id.ll_activity_recharge_account)
    private LinearLayout accountLayout;
    @ViewInject(R.id.tv_pay_account)
    private TextView accountText;
    @ViewInject(R.id.tv_pay_activity_price)
    private TextView priceText;
    @ViewInject(R.id.tv_pack_name)
    private TextView packNameText;
    @ViewInject(R.id.et_customize_amount)
    private EditText amountEdit;
    @ViewInject(R.id.btn_pay)
    private Button payButton;

    /**
     * Created in initViews; startPay needs it to send the order request.
     */
    private ApiRequests payOrderManager;
    private PayParameterBean payParam;
    /**
     * Only created and registered in startPay for PAY_WX, so handleWxOrder can only use it after a
     * WeChat payment was started from this screen.
     */
    private IWXAPI wxApi;

    private BroadcastReceiver payReceiver = new PayReceiver();
    /**
     * Carries the ali pay result from the worker thread back to the main thread as message what ==
     * 1.
     */
    private PayHandler handler = new PayHandler(this);

    /**
     * Stays null until startPay gets past validation; sendUpdateBroadcast only logs an error while
     * it is empty.
     */
    private String orderType = null;
    /**
     * The mode used if the user presses pay without tapping any payment layout.
     */
    private PayType payMode = PayType.PAY_ALI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // From KITKAT on, the status bar is made translucent and tinted to the screen's header
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_pay);
        // Fills the @ViewInject fields from the layout just set, so it must follow setContentView;
        // every other method relies on these views.
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
        // TipDialog is a shared instance, so it is bound to this activity here and released in
        // onDestroy.
        TipDialog.getInstance().init(this);
        TipDialog.getInstance().setButtonListener(this);
        backButton.setImageResource(R.drawable.ib_register_back);
        titleView.setText(R.string.pay_activity_title);

        Intent intent = getIntent();
        // payParam is dereferenced by every line below and by startPay, so the caller must always
        // supply the "PayParameterBean" extra.
        if (intent != null && intent.getExtras().containsKey("PayParameterBean")) {
            payParam = intent.getParcelableExtra("PayParameterBean");
        }
        // Only VIP and admin users see the custom amount field; text typed there replaces the
        // bean's amount in startPay.
        if (AppConfig.isVipUser() || AppConfig.isAdminUser()) {
            amountEdit.setVisibility(View.VISIBLE);
        }
        // A layout is shown only when its resource flag is on and the bean allows that type as
        // well; the account layout depends on the bean alone.
        if (getResources().getBoolean(R.bool.enableAliPay)) {
            aliLayout.setVisibility(payParam.isBlSupportAl() ? View.VISIBLE : View.GONE);
        } else {
            aliLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.enableWechatPay)) {
            wxLayout.setVisibility(payParam.isBlSupportWx() ? View.VISIBLE : View.GONE);
        } else {
            wxLayout.setVisibility(View.GONE);
        }
        accountLayout.setVisibility(payParam.isBlSupportAct() ? View.VISIBLE : View.GONE);

        priceText.setText(AppUtils.formatFloat(payParam.getAmount()));

        // A non-empty vid labels the order for a device. Otherwise the cached phone number is
        // shown, with a recharge label when the order type is "BAL" (any case) and a bind label
        // for any other type. With no cached phone, the text is left as the layout set it.
        String vid = payParam.getVid();
        if (!TextUtils.isEmpty(vid)) {
            accountText.setText(getString(R.string.package_for_device)
                    + AppUtils.getOemDisplayName(vid));
        } else {
            String phone = PrefsStore.getString("cachevalue",
                    AppConstants.AccountKeys.phoneNumberKey, "");
            if (!TextUtils.isEmpty(phone)) {
                if ("BAL".equalsIgnoreCase(payParam.getOrdertype())) {
                    accountText.setText(getString(R.string.pay_activity_recharge_account) + phone);
                } else {
                    accountText.setText(getString(R.string.bind_account) + phone);
                }
            }
        }

        // A pkgId of "0" is treated like a missing one, and no package name is shown.
        if (!TextUtils.isEmpty(payParam.getPkgId()) && !"0".equals(payParam.getPkgId())) {
            packNameText.setText(getString(R.string.pay_activity_package_name) + payParam.getPkgId());
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        payOrderManager = new ApiRequests();
        // A local receiver only hears broadcasts sent inside this app process; it stays registered
        // until onDestroy.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(payReceiver, IntentUtil.createFilter("ACTION_PACK_ORDER_FAIL",
				"ACTION_PACK_ORDER_WX", "ACTION_PACK_ORDER_ALI",
				"ACTION_PACK_ORDER_ACCOUNT"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        TipDialog.getInstance().release();
    }

    @Override
    protected void initOthers() {
        backButton.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.ll_activity_recharge_zfb:
                // Each layout case marks its own icon selected, clears the other two and records
                // payMode, which the pay button later reads.
                accountStatusIcon.setImageResource(R.drawable.circle_unselected);
                aliStatusIcon.setImageResource(R.drawable.circle_selected);
                wxStatusIcon.setImageResource(R.drawable.circle_unselected);
                payMode = PayType.PAY_ALI;
                break;
            case R.id.ll_activity_recharge_wx:
                wxStatusIcon.setImageResource(R.drawable.circle_selected);
                accountStatusIcon.setImageResource(R.drawable.circle_unselected);
                aliStatusIcon.setImageResource(R.drawable.circle_unselected);
                payMode = PayType.PAY_WX;
                break;
            case R.id.ll_activity_recharge_account:
                accountStatusIcon.setImageResource(R.drawable.circle_selected);
                aliStatusIcon.setImageResource(R.drawable.circle_unselected);
                wxStatusIcon.setImageResource(R.drawable.circle_unselected);
                payMode = PayType.PAY_ACCOUNT;
                break;
            case R.id.btn_pay:
                startPay(payMode);
                break;
        }
    }

    private void startPay(PayType payMode) {
        // check payment type
        if ((payMode == PayType.PAY_ALI) && !getResources().getBoolean(R.bool.enableAliPay)) {
            ToastUtils.showToastMessage(getString(R.string.pay_activity_mode_of_payment));
            return;
        }
        if (payMode == PayType.PAY_WX) {
            if (!getResources().getBoolean(R.bool.enableWechatPay)) {
                ToastUtils.showToastMessage(getString(R.string.pay_activity_mode_of_payment));
                return;
            }
            // WeChat payment needs the WeChat app installed; wxApi is created only after this
            // check passes.
            if (!AppInfo.isAppInstalled("com.tencent.mm")) {
                ToastUtils.showToastMessage(getString(R.string.uninstall_wx));
                return;
            }
            wxApi = WXAPIFactory.createWXAPI(this, ShareConstants.WeChatConfig.wechatAppId, false);
            wxApi.registerApp(ShareConstants.WeChatConfig.wechatAppId);
        }
        // show progress toast
        ToastUtils.showToastWithDuration(AppInfo.getAppContext().getString(R.string.pay_order), 1);

        // The type is stored as the enum's toString, which createPackageOrder then receives
        // through getPayType.
        payParam.setPayType(payMode.toString());

        if (payParam.getAmount() < 0) {
            ToastUtils.showToastMessage(AppInfo.getAppContext().getString(R.string.fragment_pay_error_amount_empty));
        } else if (TextUtils.isEmpty(payParam.getPkgId())) {
            ToastUtils.showToastMessage(AppInfo.getAppContext().getString(R.string.fragment_pay_error_pkgid_empty));
        } else {
            orderType = payParam.getOrdertype();
            // An empty or blank custom field falls back to the bean amount: an amount of 9.9 sends
            // "9.9", while a typed " 20 " sends "20".
            String amountStr = TextUtils.isEmpty(amountEdit.getText().toString().trim())
                    ? (payParam.getAmount() + "") : amountEdit.getText().toString().trim();
            // Returns nothing here; the outcome comes back as one of the ACTION_PACK_ORDER_*
            // broadcasts handled by PayReceiver.
            payOrderManager.createPackageOrder(
                    payParam.getVid(), payParam.getPayType(), payParam.getPkgId(),
                    amountStr, payParam.getOrdertype(), payParam.getDataDay(),
                    payParam.getDsDate(), payParam.getDeDate());
        }
    }

    /**
     * Tells other screens what to refresh after a successful payment. The saved orderType is
     * compared exactly with each OrderType's toString: ORDER_BAL refreshes the account, while
     * ORDER_PKG, ORDER_RENT and ORDER_DATAPKG refresh packages.
     */
    private void sendUpdateBroadcast() {
        if (TextUtils.isEmpty(orderType)) {
            AppLogger.getInstance().error("order type is empty");
        } else if (orderType.equals(OrderType.ORDER_BAL.toString())) {
            AppLogger.getInstance().debug("ACTION_UPDATE_ACCOUNT");
            IntentUtil.sendAction("ACTION_UPDATE_ACCOUNT");
        } else if (orderType.equals(OrderType.ORDER_PKG.toString())
                || orderType.equals(OrderType.ORDER_RENT.toString())
                || orderType.equals(OrderType.ORDER_DATAPKG.toString())) {
            AppLogger.getInstance().debug("ACTION_UPDATE_PACKAGE");
            IntentUtil.sendAction("ACTION_UPDATE_PACKAGE");
        } else {
            AppLogger.getInstance().error("pay error order type");
        }
    }

    /**
     * An account order needs no further payment step, so its broadcast is treated as success
     * straight away.
     */
    private void handleAccountOrder(Intent intent) {
        TipDialog.getInstance().showWithPositiveText(
                getString(R.string.activity_recharge_tip1), "");
        sendUpdateBroadcast();
    }

    /**
     * The order info is URL-decoded first; if decoding throws, the raw string is used. Each PayReq
     * field is read with getString, so a single missing key throws JSONException and no request is
     * sent. The value sendReq returns is only logged, and this method does not handle the
     * payment's final result.
     */
    private void handleWxOrder(Intent intent) {
        if (IntentUtil.hasExtras(intent, "ACTION_PACK_ORDER_KEY")) {
            String orderInfo = intent.getStringExtra("ACTION_PACK_ORDER_KEY");
            AppLogger.getInstance().debug("WX pay orderinfo : " + orderInfo);
            try {
                orderInfo = URLDecoder.decode(orderInfo, "UTF-8");
                AppLogger.getInstance().debug("WX pay decode orderinfo : " + orderInfo);
            } catch (UnsupportedEncodingException e) {
                AppLogger.getInstance().debug("WX pay decode UnsupportedEncodingException");
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(orderInfo)) {
                JSONObject json_return;
                try {
                    json_return = new JSONObject(orderInfo);
                    if (json_return != null) {
                        PayReq req = new PayReq();
                        req.appId = json_return.getString("appId");
                        req.partnerId = json_return.getString("partnerId");
                        req.prepayId = json_return.getString("prepayId");
                        req.nonceStr = json_return.getString("nonceStr");
                        req.timeStamp = json_return.getString("timestamp");
                        req.packageValue = json_return.getString("package");
                        req.sign = json_return.getString("sign");
                        req.extData = "app data"; // optional
                        boolean result = wxApi.sendReq(req);
                        AppLogger.getInstance().debug("UUWIFI WXPAY sendReq = " + result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppLogger.getInstance().error("WX pay orderinfo is empty");
            }
        }
    }

    /**
     * PayTask.pay is run on a new thread rather than on the main thread. Its result string is
     * posted as message 1 to handler, and handlePayResult reads it on the main thread.
     */
    private void handleAliOrder(Intent intent) {
        if (IntentUtil.hasExtras(intent, "ACTION_PACK_ORDER_KEY")) {
            String orderInfo = intent.getStringExtra("ACTION_PACK_ORDER_KEY");
            AppLogger.getInstance().debug("ali pay orderinfo : " + orderInfo);
            try {
                orderInfo = URLDecoder.decode(orderInfo, "UTF-8");
                AppLogger.getInstance().debug("ali pay decode orderinfo : " + orderInfo);
            } catch (UnsupportedEncodingException e) {
                AppLogger.getInstance().debug("ali pay decode UnsupportedEncodingException");
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(orderInfo)) {
                final String info = orderInfo;
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PayActivity.this);
                        String result = alipay.pay(info, true);
                        AppLogger.getInstance().debug("ali pay result : " + result);

                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };
                new Thread(payRunnable).start();
            } else {
                AppLogger.getInstance().error("ali pay orderinfo is empty");
            }
        }
    }

    /**
     * Shows the server's error text, or the generic tip3 message when that text is empty; nothing
     * is shown if the extra is missing.
     */
    private void handleFailOrder(Intent intent) {
        if (IntentUtil.hasExtras(intent, "ACTION_PACK_ORDER_KEY")) {
            String error_info = intent.getStringExtra("ACTION_PACK_ORDER_KEY");
            if (TextUtils.isEmpty(error_info)) {
                ToastUtils.showToastMessage(AppInfo.getAppContext().getString(R.string.activity_recharge_tip3));
            } else {
                ToastUtils.showToastMessage(error_info);
            }
        }
    }

    /**
     * The status comes from PayResult's parsing of the raw result. "9000" shows the success dialog
     * and sends the update broadcast, and "8000" shows tip2. Any other value, including null,
     * shows tip3.
     */
    private void handlePayResult(Message msg) {
        PayResult payResult = new PayResult((String) msg.obj);
        String resultStatus = payResult.getResultStatus();
        if (TextUtils.equals(resultStatus, "9000")) {
            TipDialog.getInstance().showWithPositiveText(
                    getString(R.string.activity_recharge_tip1), "");
            sendUpdateBroadcast();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            ToastUtils.showToastMessage(AppInfo.getAppContext().getString(R.string.activity_recharge_tip2));
        } else {
            ToastUtils.showToastMessage(AppInfo.getAppContext().getString(R.string.activity_recharge_tip3));
        }
    }

    /**
     * Every positive click opens MainActivity, whatever the id; this activity is not finished.
     */
    @Override
    public void onPositiveClick(int id) {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onNegativeClick(int id) {
        // none
    }

    /**
     * Static and holding only a weak reference, so a pending pay result does not keep a destroyed
     * activity alive; if the activity is gone, the message is dropped.
     */
    private static class PayHandler extends Handler {
        private final WeakReference<PayActivity> activityRef;

        public PayHandler(PayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.handlePayResult(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * An inner class, so it can call this activity's handlers directly; actions not registered in
     * initViews fall through to the default case.
     */
    private class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_PACK_ORDER_WX":
                    AppLogger.getInstance().debug("ACTION_PACK_ORDER_WX");
                    handleWxOrder(intent);
                    break;
                case "ACTION_PACK_ORDER_ALI":
                    AppLogger.getInstance().debug("ACTION_PACK_ORDER_ALI");
                    handleAliOrder(intent);
                    break;
                case "ACTION_PACK_ORDER_ACCOUNT":
                    AppLogger.getInstance().debug("ACTION_PACK_ORDER_ACCOUNT");
                    handleAccountOrder(intent);
                    break;
                case "ACTION_PACK_ORDER_FAIL":
                    AppLogger.getInstance().debug("ACTION_PACK_ORDER_FAIL");
                    handleFailOrder(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
