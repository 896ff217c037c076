/*
 * Lets the user choose how a device reaches the internet: automatic mode (code 0) or one of three
 * fixed networks (codes 46000, 46003 and 46001). Tapping an icon asks for confirmation through
 * TipDialog. A confirmed choice is sent to the device gateway on a background thread, and the
 * result returns as a Message to MessageHandler on the main thread. After a fixed-network switch
 * succeeds, a loading dialog with a countdown stays open while device status is refreshed every
 * five seconds. It closes when a local connect-success broadcast reports a new nonzero ISP id, or
 * when the countdown ends.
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
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import net.zaltatro.app.util.TaskExecutor;
import net.zaltatro.app.util.ToastUtils;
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
 * 设备上网模式选择
 */
public class DeviceSelectNetActivity extends BaseActivity implements View.OnClickListener, TipDialog.ButtonClickListener {

    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.iv_net_unicom)
    private ImageView unicomNetIcon;
    @ViewInject(R.id.iv_net_teltecom)
    private ImageView telecomNetIcon;
    @ViewInject(R.id.iv_net_auto)
    private ImageView autoNetIcon;
    @ViewInject(R.id.iv_net_mobile)
    private ImageView mobileNetIcon;

    /**
     * Holds the ISP id last reported by the device, or -1 when unknown. A later nonzero id that
     * differs from it marks a switch as finished.
     */
    private int lastIspId = -1;
    /**
     * The network code currently shown as selected, -1 until device info arrives. onClick compares
     * against it so tapping the current network sends nothing.
     */
    private int selectedNet = -1;
    /**
     * Created once in initViews and started for each fixed-network switch; onDestroy cancels it
     * and clears the field.
     */
    private CountDownTimer countDownTimer;
    /**
     * MessageHandler is static and holds the activity through a WeakReference, so queued messages
     * do not keep a finished activity reachable. It is created with the activity on the main
     * thread, where dialogs and icons may be updated.
     */
    private Handler mHandler = new MessageHandler(this);

    private DeviceInfoBean.DataBean deviceInfo = null;
    /**
     * Also serves as the prefix of every countdown tick, so it is set before countDownTimer
     * starts.
     */
    private String pendingMessage = null;//正在等待的提示信息

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 设置一个颜色给系统栏
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_device_select_net);
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
        backButton.setImageResource(R.drawable.ib_register_back);
        titleText.setText(R.string.activity_device_internet_mode_title);
        // The user cannot cancel the loading dialog; it closes only on a failure, on a switch to
        // automatic mode, or through stopWaiting.
        LoadingDialog.getInstance().init(this);
        LoadingDialog.getInstance().setCancelable(false);
        TipDialog.getInstance().init(this);
        TipDialog.getInstance().setButtonListener(this);
    }

    /**
     * connectReceiver is registered before the device is read, so connect broadcasts are handled
     * from here until onDestroy unregisters it.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

        //连接设备的监听
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(connectReceiver, IntentUtil.createFilter("ACTION_CONNECT_DEVICE_SUCCESS"));

        Intent intent = getIntent();
        if (IntentUtil.hasExtras(intent, "extra_device_info")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
        }
        // Without device info, lastIspId stays -1 and applyDeviceInfo selects no icon.
        if (deviceInfo != null) {
            lastIspId = deviceInfo.getIspid();
        }
        applyDeviceInfo(deviceInfo);
        // The timer runs 50300 ms with 1000 ms ticks, so the first tick shows about 50 seconds
        // left (50300 / 1000 = 50 with long division) and counts down each second.
        countDownTimer = new SwitchCountdownTimer(50300L, 1000L);
    }

    /**
     * 根据设备信息设置当前选中的网络
     */
    private void applyDeviceInfo(DeviceInfoBean.DataBean device) {
        if (device != null) {
            // A firstmnc of -1 is treated as 0, automatic mode, so a device reporting -1 gets the
            // auto icon selected.
            selectedNet = device.getFirstmnc();
            if (selectedNet == -1) {
                selectedNet = 0;
            }
            selectNet(selectedNet);
        }
    }

    private void selectNet(int network) {
        // All four icons are cleared first so that at most one is selected. An unknown code is
        // still stored in selectedNet but leaves every icon unselected and is only logged.
        clearNetSelection();
        selectedNet = network;
        switch (network) {
            case 0:
                autoNetIcon.setSelected(true);
                break;
            case 46000:
                mobileNetIcon.setSelected(true);
                break;
            case 46003:
                telecomNetIcon.setSelected(true);
                break;
            case 46001:
                unicomNetIcon.setSelected(true);
                break;
            default:
                AppLogger.getInstance().info("internet selected error network: " + network);
        }

    }

    //取消所有的选择，首先全部设置为未选择的状态，然后再选择指定的网络
    private void clearNetSelection() {
        unicomNetIcon.setSelected(false);
        telecomNetIcon.setSelected(false);
        autoNetIcon.setSelected(false);
        mobileNetIcon.setSelected(false);
    }

    @Override
    protected void initOthers() {
        backButton.setOnClickListener(this);
        autoNetIcon.setOnClickListener(this);
        mobileNetIcon.setOnClickListener(this);
        telecomNetIcon.setOnClickListener(this);
        unicomNetIcon.setOnClickListener(this);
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
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_net_auto:
                // Tapping the network that is already selected sends no request. Otherwise
                // TipDialog is asked to confirm, and the answer arrives in onPositiveClick or
                // onNegativeClick.
                if (selectedNet != 0) {
                    String message = getString(R.string.switch_net_auto);
                    TipDialog.getInstance().showWithIndex(message, 0);
                }
                break;
            case R.id.iv_net_unicom:
                if (selectedNet != 46001) {
                    String message = getString(R.string.switch_net_unicom);
                    TipDialog.getInstance().showWithIndex(message, 46001);
                }
                break;
            case R.id.iv_net_teltecom:
                if (selectedNet != 46003) {
                    String message = getString(R.string.switch_net_teltecom);
                    TipDialog.getInstance().showWithIndex(message, 46003);
                }
                break;
            case R.id.iv_net_mobile:
                if (selectedNet != 46000) {
                    String message = getString(R.string.switch_net_mobile);
                    TipDialog.getInstance().showWithIndex(message, 46000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPositiveClick(int network) {
        // An index of -1 sends no request; any other index is the network code that was passed to
        // showWithIndex.
        if (network != -1) {
            switchNetwork(network);
        }

    }

    @Override
    public void onNegativeClick(int network) {
        //取消了网络的切换
    }

    //请求切换网络
    private void switchNetwork(final int network) {
        // The loading dialog is shown before the request and closed later from MessageHandler, not
        // from the background task.
        LoadingDialog.getInstance().show();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on TaskExecutor's thread, and results reach the UI only through
                    // mHandler. A message with what 10 carries the network code; what 9 carries an
                    // error string.
                    String response = ApiClient.getInstance().selectNetwork(DeviceConfig.getGatewayIp(), network);
                    if (TextUtils.isEmpty(response)) {
                        String message = getString(R.string.callback_empty);
                        mHandler.obtainMessage(9, message).sendToTarget();
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // Both code 200 and code 0 count as success. Any other code becomes a
                        // message such as code：500,reason: followed by the desc field.
                        if (code == 200 || code == 0) {
                            mHandler.obtainMessage(10, network).sendToTarget();
                        } else {
                            String message = "code：" + code + ",reason:" + jsonObject.getString("desc");
                            mHandler.obtainMessage(9, message).sendToTarget();
                        }
                    }

                } catch (IOException e) {
                    // Network and JSON failures are both turned into a what 9 message, so they
                    // also dismiss the loading dialog through handleSwitchFailure.
                    String error = ExceptionUtils.getErrorMessage(e);
                    mHandler.obtainMessage(9, error).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    String error = ExceptionUtils.getErrorMessage(e);
                    mHandler.obtainMessage(9, error).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every message also removes a pending or repeating refreshRunnable, because it
        // was posted to this same handler.
        mHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectReceiver);
        TipDialog.getInstance().release();
        LoadingDialog.getInstance().destroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private static class MessageHandler extends Handler {
        private final WeakReference<DeviceSelectNetActivity> activityRef;

        private MessageHandler(DeviceSelectNetActivity activity) {
            activityRef = new WeakReference<DeviceSelectNetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceSelectNetActivity activity = activityRef.get();
            // Once the activity is gone, finishing or destroyed, every queued message and callback
            // on this handler is dropped instead of touching dialogs.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                removeCallbacksAndMessages(null);
            } else {
                switch (msg.what) {
                    // Codes 2018 and 2016 only dismiss the loading dialog and show a global toast.
                    case 2018:// 数据错误
                        LoadingDialog.getInstance().dismiss();
                        ToastHelper.showTextGlobal(activity.getString(R.string.dialog_data_error));
                        break;
                    case 2016:// 网络错误
                        LoadingDialog.getInstance().dismiss();
                        ToastHelper.showTextGlobal(activity.getString(R.string.dialog_network_error));
                        break;
                    case 10:// 切换成功
                        activity.handleSwitchSuccess(msg);
                        break;
                    case 9:// 切换失败
                        activity.handleSwitchFailure(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 切换网络成功的处理，提示成功并显示等待信息。
     */
    private void handleSwitchSuccess(Message msg) {
        // msg.obj holds the Integer boxed by obtainMessage(10, network) and is unboxed here.
        int network = (int) msg.obj;
        selectNet(network);
        ToastUtils.showToastResource(R.string.str_activity_devicesetting_tip_success);
        // Automatic mode (0) shows the success toast and closes the loading dialog. For a fixed
        // network the loading dialog stays up until the device reports a new ISP id or the
        // countdown ends.
        if (network != 0) {
            // Builds the waiting text from the select_ing string and the chosen network's name, on
            // two lines.
            switch (network) {
                case 46000:
                    pendingMessage = getString(R.string.select_ing) + "\n" + getString(R.string.net_mobile);
                    break;
                case 46003:
                    pendingMessage = getString(R.string.select_ing) + "\n" + getString(R.string.net_teltecom);
                    break;
                case 46001:
                    pendingMessage = getString(R.string.select_ing) + "\n" + getString(R.string.net_unicom);
                    break;
                default:
                    break;
            }
            LoadingDialog.getInstance().setMessage(pendingMessage);
            AppLogger.getInstance().info(pendingMessage);
            // The first status refresh runs after 30 s and then reposts itself every 5 s, at 30,
            // 35, 40, 45 s and so on. The countdown runs alongside and closes the dialog at about
            // 50 s even if no new ISP id arrives.
            mHandler.postDelayed(refreshRunnable, 30000);//30s后刷新
            if (!TextUtils.isEmpty(pendingMessage) && countDownTimer != null) {//启动倒计时
                countDownTimer.start();
            }
        } else {
            LoadingDialog.getInstance().dismiss();
        }
    }

    //关闭倒计时和定时请求
    private void stopWaiting() {
        // This is the shared end point for both waiting paths: a new ISP id in onConnectSuccess,
        // and the countdown's onFinish.
        LoadingDialog.getInstance().dismiss();
        mHandler.removeCallbacks(refreshRunnable);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 切换网络失败的处理，提示失败原因
     */
    private void handleSwitchFailure(Message msg) {
        LoadingDialog.getInstance().dismiss();
        String error = (String) msg.obj;
        // An empty or null error falls back to the generic failure string.
        ToastUtils.showToastMessage(TextUtils.isEmpty(error) ? getString(R.string.str_activity_devicesetting_tip_fail) : error);
    }

    /***
     * 定时请求设备状态
     */
    private class StatusRefreshRunnable implements Runnable {

        @Override
        public void run() {
            // The call's return value is ignored; this screen learns the new status only from the
            // connect-success broadcast.
            new DeviceRequests().connectDevice();//重新刷新一下当前的状态
            // Reposting itself makes the refresh repeat every 5 s. Only removeCallbacks in
            // stopWaiting or the handler cleanup in onDestroy stops it.
            mHandler.postDelayed(this, 5000);
        }
    }

    /**
     * 连接设备成功的广播接收器，收到广播后更新相关UI
     */
    private ConnectSuccessReceiver connectReceiver = new ConnectSuccessReceiver();

    private class ConnectSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only ACTION_CONNECT_DEVICE_SUCCESS is acted on; any other action falls through the
            // switch and is ignored.
            switch (action) {
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    onConnectSuccess(intent);
                    break;
            }
        }
    }

    /**
     * 切换网络并成功连接设备后的处理，在这里处理切换的情况，
     */
    private void onConnectSuccess(Intent intent) {
        // Every such broadcast reapplies the device's firstmnc to the icons, even when no switch
        // is waiting.
        if (IntentUtil.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("KEY_ACTION_CONNECT_DEVICE");
            applyDeviceInfo(deviceInfo);
            if (deviceInfo != null) {
                //在这里根据ispid的变化判断切换网络是否成功
                int ispid = deviceInfo.getIspid();
                AppLogger.getInstance().info("switch net ,get refresh id:" + ispid + ", ispid:" + lastIspId);
                // A switch counts as done only when the reported ISP id is nonzero and differs
                // from lastIspId. For example, last 1 and new 3 stores 3 and stops waiting, while
                // a report of 0 or 1 keeps the dialog and refresh going.
                if (ispid != 0 && ispid != lastIspId) {//当两个不相等的时候，或者上一次没有ISPID
                    lastIspId = ispid;
                    stopWaiting();
                }
            }
        }
    }

    /**
     * 切换网络后定时刷新设备状态，连上后停止
     */
    private Runnable refreshRunnable = new StatusRefreshRunnable();


    /**
     * 切换网络时展示的倒计时，完毕后关闭等待提示
     */
    private class SwitchCountdownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SwitchCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {//这里显示时间的倒计时

            // Shows pendingMessage followed by the seconds left, e.g. 12400 ms left gives (12S).
            String text = pendingMessage + "  (" + millisUntilFinished / 1000 + "S)";
            LoadingDialog.getInstance().setMessage(text);
        }

        @Override
        public void onFinish() {//倒计时完毕。关闭
            // When the countdown ends without a new ISP id, the wait closes the same way as on
            // success, with no failure message.
            stopWaiting();
        }
    }


}
