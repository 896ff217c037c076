/*
 * Lets the user switch a device's internet mode (A, R, L or G), submit custom APN settings, and
 * choose a network operator. Each request runs off the UI thread through ApiClient and reports
 * back to ResultHandler as a message code. The handler then updates the checkboxes, the APN
 * layout, toasts and the shared loading dialog. A mode change is held in pickedMode until the user
 * confirms it and the device accepts it. After an operator switch, a countdown and a repeating
 * reconnect task keep the progress dialog open until a device-refresh broadcast reports a new isp
 * id or the countdown runs out.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.ExceptionUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.TaskExecutor;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.account.DeviceRequests;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifidata.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Device internet setting page
 *
 */
public class DeviceInternetActivity extends BaseActivity implements
        View.OnClickListener, TipDialog.ButtonClickListener {

    /**
     * Starts empty rather than null so the equals checks in onClick are safe before any device
     * info arrives. With no device info it stays empty, so tapping any mode row opens the confirm
     * dialog.
     */
    private String mode = "";
    /** The mode tapped and awaiting confirmation; mode takes it once the device accepts it. */
    private String pickedMode;

    @ViewInject(R.id.rl_mode_auto)
    private RelativeLayout autoModeLayout;

    @ViewInject(R.id.cb_select_auto)
    private CheckBox autoModeCheck;

    @ViewInject(R.id.rl_mode_remote)
    private RelativeLayout remoteModeLayout;

    @ViewInject(R.id.cb_select_remote)
    private CheckBox remoteModeCheck;


    @ViewInject(R.id.rl_mode_local)
    private RelativeLayout localModeLayout;

    @ViewInject(R.id.cb_select_local)
    private CheckBox localModeCheck;


    @ViewInject(R.id.et_point)
    private EditText pointEdit;

    @ViewInject(R.id.et_pwd)
    private EditText pwdEdit;

    @ViewInject(R.id.rl_mode_start)
    private RelativeLayout startModeLayout;

    @ViewInject(R.id.cb_select_start)
    private CheckBox startModeCheck;

    @ViewInject(R.id.btn_apn_sure)
    private Button apnSureButton;

    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;

    @ViewInject(R.id.et_account)
    private EditText accountEdit;

    @ViewInject(R.id.ll_apn_set)
    private LinearLayout apnSetLayout;//APN setting layout

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.iv_left)
    private ImageButton leftButton;

    /**
     * Read once in initViews and used by setModeOnDevice. The APN and operator requests read the
     * gateway IP again each time instead.
     */
    private String gatewayIp;


    /**
     * Message codes for ResultHandler. The values must stay distinct from each other and from the
     * 2016 and 2018 codes, which report network and data errors.
     */
    private static final int MODE_SUCCESS = 0x01;
    private static final int MODE_FAIL = 0x02;

    /**
     * Created in initViews with 50300 ms and 1 s ticks, so the first tick shows about 50 seconds.
     * onFinish ends the operator-switch wait through stopModeTimer.
     */
    private CountDownTimer modeTimer;
    /**
     * Stays -1 when no device info is passed, so any nonzero isp id from a refresh broadcast
     * counts as a change in onConnectSuccess.
     */
    private int ispId = -1;

    /**
     * refresh handler to track network switching progress
     */

    private Handler mHandler = new ResultHandler(this);

    /**
     * APN results carry the server code in arg1. SELECTED_OPERATOR carries the chosen isp id as an
     * Integer in obj, and ONSETUP_ERROR carries a reason string in obj.
     */
    private static final int APN_SET_OK = 4;
    private static final int APN_SET_FAIL = 3;
    private static final int SELECTED_OPERATOR = 10;
    private static final int ONSETUP_ERROR = 9;

    /**
     * Replaced on every device-refresh broadcast, then pushed to the views through
     * applyDeviceInfo.
     */
    private DeviceInfoBean.DataBean deviceInfo = null;
    /**
     * Set by showOperatorTip for three known operator ids. Each countdown tick appends the
     * remaining seconds to it.
     */
    private String progressTip = null;

    /**
     * First scheduled 30 s after an operator is selected, then reposts itself every 5 s. It asks
     * the device to connect again so a refresh broadcast can arrive. Only stopModeTimer or
     * onDestroy removes it.
     */
    private Runnable modeTimeoutTask = new ModeTimeoutTask();

    /***
     * network switching time out task
     */
    private class ModeTimeoutTask implements Runnable {

        @Override
        public void run() {
            // Triggers a device reconnect. Its result is expected through the
            // ACTION_CONNECT_DEVICE_SUCCESS broadcast that connectReceiver handles.
            new DeviceRequests().connectDevice();
            // Reposting this same runnable makes the task repeat until it is removed from
            // mHandler.
            mHandler.postDelayed(this, 5000);
        }
    }

    /***
     * countdown timer in setup progress box
     */

    private class ModeCountDownTimer extends CountDownTimer {
        /***
         * 构造函数
         *
         * @param millisInFuture    毫秒级别时长
         * @param countDownInterval 时间间隔
         */
        public ModeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, a progressTip of T with 32400 ms left gives "T  (32S)", because integer
            // division drops the fraction.
            String text = progressTip + "  (" + millisUntilFinished / 1000
                    + "S)";
            LoadingDialog.getInstance().setMessage(text);
        }

        @Override
        public void onFinish() {
            // When the full countdown ends without a qualifying refresh, the wait stops anyway:
            // the dialog closes and the reconnect loop is cancelled.
            stopModeTimer();
        }

    }


    /*****
     * handler to show UI
     */
    private static class ResultHandler extends Handler {
        /**
         * Held weakly so that messages still queued or delayed do not keep a finished activity in
         * memory.
         */
        private final WeakReference<DeviceInternetActivity> activityRef;

        private ResultHandler(DeviceInternetActivity activity) {
            activityRef = new WeakReference<DeviceInternetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final DeviceInternetActivity activity = activityRef.get();
            // Once the activity is gone or closing, every pending message and runnable is dropped,
            // including the reconnect task, so none of them touches dead views.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                case MODE_SUCCESS:
                    // Mode results close the loading dialog here. APN results close it inside
                    // their own handler methods.
                    activity.onModeSetSuccess();
                    LoadingDialog.getInstance().dismiss();
                    break;
                case MODE_FAIL:
                    activity.showModeSetFail(msg.arg1);
                    LoadingDialog.getInstance().dismiss();
                    break;
                case APN_SET_FAIL:
                    activity.showApnSetFail(msg.arg1);
                    break;
                case APN_SET_OK:
                    activity.onApnSetSuccess();
                    break;
                // The loading dialog stays open on purpose; showOperatorTip turns it into the
                // switching-progress display.
                case SELECTED_OPERATOR:
                    activity.showOperatorTip(msg);
                    break;
                case ONSETUP_ERROR:
                    activity.showSetupError(msg);
                    break;
                // Posted when the device is unreachable: an IOException, or an empty or null
                // response on the mode and APN paths.
                case 2016:
                    LoadingDialog.getInstance().dismiss();
                    ToastHelper.showTextGlobal(activity.getString(R.string.dialog_network_error));
                    break;
                // Posted when a response body is not the expected JSON.
                case 2018:
                    LoadingDialog.getInstance().dismiss();
                    ToastHelper.showTextGlobal(activity.getString(R.string.dialog_data_error));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // From KitKat on, the status bar becomes translucent and is tinted with the page colour
        // through SystemBarTintManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //设置一个颜色给系统栏
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_device_internet);
        // The @ViewInject fields stay null until this injection runs, so the other setup hooks
        // depend on it having happened.
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
        leftButton.setImageResource(R.drawable.ib_register_back);
        titleText.setText(R.string.activity_device_internet_mode_title);
        // The loading and tip dialogs are shared singletons bound to this activity. They must be
        // set up before any click or request shows them, and onDestroy releases them.
        LoadingDialog.getInstance().init(this);
        LoadingDialog.getInstance().setCancelable(false);
        TipDialog.getInstance().init(this);
        TipDialog.getInstance().setButtonListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // register refresh data broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(connectReceiver, IntentUtil.createFilter("ACTION_CONNECT_DEVICE_SUCCESS"));
        Intent intent = getIntent();
        if (IntentUtil.hasExtras(intent, "extra_device_info")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
        }
        if (deviceInfo != null) {
            ispId = deviceInfo.getIspid();
        }
        applyDeviceInfo(deviceInfo);
        gatewayIp = DeviceConfig.getGatewayIp();
        // Built once and reused; each operator switch restarts the same timer.
        modeTimer = new ModeCountDownTimer(50300, 1000);
    }

    // set value in UI
    private void applyDeviceInfo(DeviceInfoBean.DataBean deviceInfo) {
        if (deviceInfo != null) {
            // Mode "L" shows the APN layout and "R" makes it invisible while keeping its space.
            // Any other value leaves the visibility as the layout defines it.
            mode = deviceInfo.getDatatval();
            if ("L".equals(mode)) {
                apnSetLayout.setVisibility(View.VISIBLE);
            } else if ("R".equals(mode)) {
                apnSetLayout.setVisibility(View.INVISIBLE);
            }
            //APN rel
            String type = deviceInfo.getType();
            // APN fields are filled only for a case-insensitive "L" type. Number, password and
            // account are filled only when an APN name exists, so an empty APN leaves those fields
            // as they were.
            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("L")) {
                String apn = deviceInfo.getApn();
                String apnnum = deviceInfo.getApnnum();
                String apnpwd = deviceInfo.getApnpwd();
                String apnusr = deviceInfo.getApnusr();
                pointEdit.setText(apn);
                if (apn != null && apn.length() > 0) {
                    phoneEdit.setText(apnnum);
                    pwdEdit.setText(apnpwd);
                    accountEdit.setText(apnusr);
                }
            }
            // The layout decision above uses the raw value, but an empty mode is treated as "A"
            // for the stored field and the checkboxes.
            if (TextUtils.isEmpty(mode)) {
                mode = "A";
            }
            updateModeChecks(mode);
        } else {
            // Without device info, the local-mode and start-mode rows are hidden, and no checkbox
            // is ticked because updateModeChecks receives null.
            apnSetLayout.setVisibility(View.GONE);
            localModeLayout.setVisibility(View.GONE);
            startModeLayout.setVisibility(View.GONE);
            updateModeChecks(null);
        }
    }

    @Override
    protected void initOthers() {
        leftButton.setOnClickListener(this);
        autoModeLayout.setOnClickListener(this);
        remoteModeLayout.setOnClickListener(this);
        localModeLayout.setOnClickListener(this);
        startModeLayout.setOnClickListener(this);
        apnSureButton.setOnClickListener(this);
        // Sets the same listener as bindListeners, so either hook leaves this activity as the
        // receiver of dialog buttons.
        TipDialog.getInstance().setButtonListener(this);
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    protected void onRightFling() {
        super.onRightFling();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_mode_auto:
                // The tapped mode waits in pickedMode. The field and the checkboxes follow only
                // in onModeSetSuccess, after the device accepts the mode.
                if (!mode.equals("A")) {
                    pickedMode = "A";
                    TipDialog.getInstance().showWithIndex(getString(R.string.activity_device_internet_mode_A), 300);
                }
                break;
            case R.id.rl_mode_remote:
                if (!mode.equals("R")) {
                    pickedMode = "R";
                    TipDialog.getInstance().showWithIndex(getString(R.string.activity_device_internet_mode_R), 300);
                }
                break;
            case R.id.rl_mode_local:
                if (!mode.equals("L")) {
                    pickedMode = "L";
                    TipDialog.getInstance().showWithIndex(getString(R.string.activity_device_internet_mode_L), 300);
                }
                break;
            case R.id.rl_mode_start:
                if (!mode.equals("G")) {
                    pickedMode = "G";
                    TipDialog.getInstance().showWithIndex(getString(R.string.activity_device_internet_mode_G), 300);
                }
                break;
            case R.id.btn_apn_sure:
                submitApnSettings();
                break;
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /***
     * 提交本地APN参数设置
     * Set APN customizing
     */
    private void submitApnSettings() {
        // The dialog stays up until ResultHandler handles APN_SET_OK, APN_SET_FAIL or one of the
        // error codes.
        LoadingDialog.getInstance().show();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String gatewayIp = DeviceConfig.getGatewayIp();
                // Account credentials come from the "cachevalue" preferences and default to empty
                // strings when nothing is stored.
                String phoneNumber = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
                String password = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.passwordKey, "");
                // The EditText values are read on the worker thread and trimmed before sending.
                // The mode sent with them is always "L".
                String apn = pointEdit.getText().toString().trim();
                String apnnum = phoneEdit.getText().toString().trim();
                String apnusr = accountEdit.getText().toString().trim();
                String apnpwd = pwdEdit.getText().toString().trim();
                try {
                    String response = ApiClient.getInstance().setApnConfig(gatewayIp, phoneNumber, password, "L", apn, apnnum, apnusr, apnpwd);
                    AppLogger.getInstance().d("ClientUtil", "apn set callback -> " + response);
                    if (TextUtils.isEmpty(response)) {
                        mHandler.obtainMessage(2016).sendToTarget();
                    } else {
                        JSONObject jsonRet = new JSONObject(response);
                        int ret = jsonRet.getInt("code");
                        // Codes 200 and 0 both count as success, the same rule used by the mode
                        // and operator requests.
                        if (ret == 200 || ret == 0) {
                            // Device status is refreshed on this worker thread before success is
                            // posted; a failure there is only logged, as the APN is already set.
                            try {
                                ApiClient.getInstance().getDeviceStatus(DeviceConfig.getGatewayIp());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mHandler.obtainMessage(APN_SET_OK).sendToTarget();
                        } else {
                            // The rejected code travels in arg1 so the failure toast can show it.
                            mHandler.obtainMessage(APN_SET_FAIL, ret, 0).sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(2016).sendToTarget();
                } catch (JSONException e) {
                    mHandler.obtainMessage(2018).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * used in set mode and select SIM card
     *
     * @param index
     */
    @Override
    public void onPositiveClick(int index) {
        // Tag 300 marks a mode confirmation. Tag -1 is ignored, and any other tag is treated as an
        // isp id to select.
        if (index == 300) {
            setModeOnDevice(pickedMode);
        } else if (index != -1) {
            setNetworkOperator(index);
        }
    }

    @Override
    public void onNegativeClick(int index) {

    }

    /**
     * select the network operator of the device
     *
     * @param ispId
     */
    private void setNetworkOperator(final int ispId) {
        // Unlike the mode and APN flows, success does not close this dialog. showOperatorTip keeps
        // it open as the switching progress.
        LoadingDialog.getInstance().show();
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String strJson = ApiClient.getInstance().selectNetwork(DeviceConfig.getGatewayIp(), ispId);
                    if (TextUtils.isEmpty(strJson)) {
                        String err = getString(R.string.callback_empty);
                        // An empty response and a failed server code both become a readable reason
                        // string for showSetupError. For example, code 500 with desc "busy" gives
                        // "code：500,reason:busy".
                        mHandler.obtainMessage(ONSETUP_ERROR, err).sendToTarget();
                    } else {
                        JSONObject jsonObject = new JSONObject(strJson);
                        int code = jsonObject.getInt("code");
                        if (code != 200 && code != 0) {
                            String reason = jsonObject.getString("desc");
                            String err = "code：" + code + ",reason:" + reason;
                            mHandler.obtainMessage(ONSETUP_ERROR, err).sendToTarget();
                        } else {
                            // The isp id is boxed into obj; showOperatorTip unboxes it with an
                            // Integer cast.
                            mHandler.obtainMessage(SELECTED_OPERATOR, ispId).sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    String err = ExceptionUtils.getErrorMessage(e);
                    mHandler.obtainMessage(ONSETUP_ERROR, err).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    String err = ExceptionUtils.getErrorMessage(e);
                    mHandler.obtainMessage(ONSETUP_ERROR, err).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending messages and the repeating reconnect task so none of them fires after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectReceiver);
        TipDialog.getInstance().release();
        LoadingDialog.getInstance().destroy();
        if (modeTimer != null) {
            modeTimer.cancel();
            modeTimer = null;
        }
    }

    /**
     * 更新选中方式
     *
     * @param mode mode string
     */
    private void updateModeChecks(String mode) {
        // All four boxes are cleared first so at most one is ticked afterwards. A null mode leaves
        // all four unchecked.
        localModeCheck.setChecked(false);
        remoteModeCheck.setChecked(false);
        startModeCheck.setChecked(false);
        autoModeCheck.setChecked(false);
        if (mode != null) {
            int selected = -1;
            // Two steps: the mode letter maps to an index, then the index picks a box. An unknown
            // letter keeps index -1, and the default branch toasts a mode error.
            switch (mode) {
                case "A":
                    selected = 0;
                    break;
                case "G":
                    selected = 1;
                    break;
                case "L":
                    selected = 2;
                    break;
                case "R":
                    selected = 3;
                    break;
            }
            switch (selected) {
                case 0:
                    autoModeCheck.setChecked(true);
                    break;
                case 1:
                    startModeCheck.setChecked(true);
                    break;
                case 2:
                    localModeCheck.setChecked(true);
                    break;
                case 3:
                    remoteModeCheck.setChecked(true);
                    break;
                default:
                    ToastUtils.showToastMessage(getString(R.string.toast_device_internet_mode_error));
                    break;
            }
        }
    }

    /**
     * 设置设备的模式(modes:A/G/L/R)
     *
     * @param mode
     */
    private void setModeOnDevice(final String mode) {
        // The call runs on a new thread of its own rather than through TaskExecutor. The mode
        // passed in is the pickedMode chosen before the confirm dialog.
        LoadingDialog.getInstance().show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strJson = ApiClient.getInstance().setInternetMode(gatewayIp, mode);
                    // Only null counts as no response here. An empty string goes on to the JSON
                    // parse and ends as the 2018 data error.
                    if (strJson == null) {
                        mHandler.obtainMessage(2016).sendToTarget();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(strJson);
                        int code = jsonObject.getInt("code");
                        if (code != 200
                                && code != 0) {
                            mHandler.obtainMessage(MODE_FAIL, code, 0).sendToTarget();
                        } else {
                            // Success is posted first, then the worker thread asks the device to
                            // reconnect so a refresh broadcast can follow.
                            mHandler.obtainMessage(MODE_SUCCESS).sendToTarget();
                            new DeviceRequests().connectDevice();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.obtainMessage(2018).sendToTarget();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(2016).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * set mode succeed
     */
    private void onModeSetSuccess() {
        // Only here does the pending choice become the current mode, so a failed request leaves
        // both the field and the checkboxes unchanged.
        mode = pickedMode;
        ToastHelper.showTextGlobal(getString(R.string.activity_device_internet_mode_set_success));
        updateModeChecks(mode);
        // Only "L" shows the APN settings; every other mode hides them completely.
        if (mode.equals("L")) {
            apnSetLayout.setVisibility(View.VISIBLE);
        } else {
            apnSetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * handle mode set failed
     *
     * @param errorCode
     */
    private void showModeSetFail(int errorCode) {
        // The toast shows the fail text, the code label and the code returned by the device.
        ToastHelper.showTextGlobal(getString(R.string.activity_device_internet_mode_set_fail) + getString(R.string.code) + errorCode);
    }

    /**
     * handle APN set failed
     *
     * @param code
     */
    private void showApnSetFail(int code) {
        // Closes the dialog that submitApnSettings opened, since ResultHandler does not close it
        // for APN results.
        LoadingDialog.getInstance().dismiss();
        ToastHelper.showTextGlobal(getString(R.string.activity_device_internet_apn_set_fail) + "," + "code=" + code);
    }

    /**
     * set APN customizing succeed
     */
    private void onApnSetSuccess() {
        LoadingDialog.getInstance().dismiss();
        ToastHelper.showTextGlobal(getString(R.string.local_apn_set_success));
    }

    /**
     * 刷新设备数据广播接收器(如 选卡/模式 等操作后，刷新当前的网络模式与运营商，则使用)
     * device refresh receiver for SIM card select and mode set
     */
    private BroadcastReceiver connectReceiver = new ConnectReceiver();

    /**
     * Forwards the refresh action to onConnectSuccess and ignores any other action.
     */
    private class ConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    onConnectSuccess(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * show network switching progress or end progress
     */
    private void showOperatorTip(Message msg) {
        // Operator 0 gives only the success toast and no progress wait.
        int operator = (Integer) msg.obj;
        ToastUtils.showToastResource(R.string.str_activity_devicesetting_tip_success);
        if (operator != 0) {
            // Each of three ids picks a matching operator string. Any other id keeps the previous
            // progressTip, which can be null.
            switch (operator) {
                case 46000:
                    progressTip = getString(R.string.select_ing) + "\n" + getString(R.string.net_mobile);
                    break;
                case 46001:
                    progressTip = getString(R.string.select_ing) + "\n" + getString(R.string.net_unicom);
                    break;
                case 46003:
                    progressTip = getString(R.string.select_ing) + "\n" + getString(R.string.net_teltecom);
                    break;
                default:
                    break;
            }
            LoadingDialog.getInstance().setMessage(progressTip);
            AppLogger.getInstance().error(progressTip);
            // The reconnect loop starts 30 s after the switch, while the countdown began straight
            // away.
            mHandler.postDelayed(modeTimeoutTask, 30 * 1000);

            // The countdown starts only when there is progress text to show beside its seconds.
            if (!TextUtils.isEmpty(progressTip)) {
                if (modeTimer != null) {
                    modeTimer.start();
                }
            }
        }
    }

    /**
     * Ends the operator-switch wait three ways: it closes the dialog, stops the reconnect loop and
     * cancels the countdown. Both the countdown's finish and a qualifying refresh call it.
     */
    private void stopModeTimer() {
        LoadingDialog.getInstance().dismiss();
        mHandler.removeCallbacks(modeTimeoutTask);
        if (modeTimer != null) {
            modeTimer.cancel();
        }
    }

    private void showSetupError(Message msg) {
        LoadingDialog.getInstance().dismiss();
        String reason = (String) msg.obj;
        // A null or empty reason falls back to the generic setup-failure text.
        if (TextUtils.isEmpty(reason)) {
            reason = getString(R.string.str_activity_devicesetting_tip_fail);
        }
        ToastUtils.showToastMessage(reason);
    }

    private void onConnectSuccess(Intent intent) {
        // The broadcast's device info replaces the current one and refreshes every view, even when
        // no switch is in progress.
        if (IntentUtil.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("KEY_ACTION_CONNECT_DEVICE");
            applyDeviceInfo(deviceInfo);
            if (deviceInfo != null) {
                int newIspId = deviceInfo.getIspid();
                AppLogger.getInstance().debug("switch net ,get refresh id:" + newIspId + ", ispid:" + ispId);
                // Only a nonzero isp id that differs from the recorded one ends the wait. For
                // example, with ispId 46000, a refresh reporting 46001 stops the timer and stores
                // 46001, while a refresh reporting 0 or 46000 leaves the countdown running.
                if (newIspId != 0 && newIspId != ispId) {
                    ispId = newIspId;
                    stopModeTimer();
                }
            }
        }
    }
}
