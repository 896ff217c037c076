/*
 * Sends power commands to the device at the gateway address: a power-mode toggle, a restart after
 * confirmation, and a shutdown. Each command shows the shared loading dialog, runs its request on
 * a TaskExecutor thread and posts a numbered message to ControlMessageHandler. On the main thread,
 * the handler dismisses the dialog and picks the toast or state change for that outcome. The
 * selected state of the power view mirrors the device's power mode: it is seeded from the device
 * record passed in, decides which mode the toggle sends, and flips only when a toggle succeeds.
 * The loading dialog singleton is bound to this activity in initViews and destroyed in onDestroy.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.TaskExecutor;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifidata.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设备控制
 */
public class DeviceControlActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 标题文本
     */
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    /**
     * 后退按钮
     */
    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    /**
     * 电源休眠按钮
     */
    @ViewInject(R.id.tv_power)
    private TextView powerView;
    /**
     * 设备重启按钮
     */
    @ViewInject(R.id.tv_ensure_restart)
    private TextView restartView;
    /**
     * 设备关机按钮
     */
    @ViewInject(R.id.tv_ensure_close)
    private TextView closeView;
    /**
     * 消息处理器
     */
    private ControlMessageHandler messageHandler = new ControlMessageHandler(this);
    /**
     * 设备信息
     */
    private DeviceInfoBean.DataBean deviceInfo;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_control);
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the init call in initViews, which bound the dialog singleton to this
        // activity.
        LoadingDialog.getInstance().destroy();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        backButton.setImageResource(R.drawable.ib_register_back);
        titleView.setText(R.string.activity_device_control_title);
        // This must happen before any show() call, and every command method makes one.
        LoadingDialog.getInstance().init(this);
        Intent intent = getIntent();
        if (IntentUtil.hasExtras(intent, "extra_device_info")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
        }
        // If the extra is missing, deviceInfo stays null and the power view keeps its layout
        // default.
        applyPowerMode(deviceInfo);
    }

    /**
     * 应用电源模式
     *
     * @param device 设备
     */
    private void applyPowerMode(DeviceInfoBean.DataBean device) {
        // Selected means the device's power mode is above zero, and mode 0 clears it. A negative
        // mode leaves the view unchanged.
        if (device != null) {
            int powerMode = device.getPowermode();
            if (powerMode == 0) {
                powerView.setSelected(false);
            } else if (powerMode > 0) {
                powerView.setSelected(true);
            }
        }
    }

    @Override
    protected void initOthers() {
        backButton.setOnClickListener(this);
        powerView.setOnClickListener(this);
        restartView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_power:
                togglePower();
                break;
            case R.id.tv_ensure_restart:
                // Restart asks for confirmation first. OK runs restartDevice, while Cancel or the
                // back key just closes the dialog without a request.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.activity_device_control_dialog_title).setMessage(R.string.activity_device_control_dialog_message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartDevice();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true).create().show();
                break;
            case R.id.tv_ensure_close:
                // Unlike restart, shutdown is sent at once, with no confirmation dialog.
                closeDevice();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onLeftFling() {
        // A fling in either direction leaves the screen, as the back button does.
        super.onLeftFling();
        finish();
    }

    @Override
    protected void onRightFling() {
        super.onRightFling();
        finish();
    }

    /**
     * 切换电源状态
     */
    private void togglePower() {
        LoadingDialog.getInstance().show();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The mode sent is the opposite of what the view shows. For example, a record with
                // powermode 1800 makes the view selected, so a tap sends 0; on success the view
                // becomes unselected, and the next tap sends 1800.
                final int SLEEP_MODE = 1800;
                final int ACTIVATED_MODE = 0;
                // isSelected is read here on the worker thread, when the task runs, not at the
                // moment of the tap.
                int mode = powerView.isSelected() ? ACTIVATED_MODE : SLEEP_MODE;
                try {
                    String apiResult = ApiClient.getInstance().setPowerMode(DeviceConfig.getGatewayIp(), mode);
                    AppLogger.getInstance().info("switch power callback -> " + apiResult);
                    if (apiResult == null) {
                        messageHandler.obtainMessage(2).sendToTarget();
                    } else {
                        JSONObject json = new JSONObject(apiResult);
                        int code = json.getInt("code");
                        // Success is code 200 or 0; anything else posts what 2. A reply that is
                        // not JSON, or has no integer "code", throws JSONException and also ends
                        // as what 2.
                        if (code == 200 || code == 0) {
                            // The status is refreshed after a successful switch; its result is not
                            // used here, and a failure there is only logged, as the mode is
                            // already set.
                            try {
                                ApiClient.getInstance().getDeviceStatus(DeviceConfig.getGatewayIp());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The success message is posted after the status request returns or
                            // fails, so the dialog stays up for both calls.
                            messageHandler.obtainMessage(1).sendToTarget();
                        } else {
                            messageHandler.obtainMessage(2).sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    messageHandler.obtainMessage(2).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    messageHandler.obtainMessage(2).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重启设备
     */
    private void restartDevice() {
        LoadingDialog.getInstance().show();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Restart and shutdown use the same rebootDevice call and differ only in the
                    // second argument: 1 here, 2 in closeDevice. Their outcomes are posted as what
                    // 3/4 here and 5/6 there.
                    String apiResult = ApiClient.getInstance().rebootDevice(DeviceConfig.getGatewayIp(), 1);
                    AppLogger.getInstance().info("switch power callback -> " + apiResult);
                    if (apiResult == null) {
                        messageHandler.obtainMessage(4).sendToTarget();
                    } else {
                        JSONObject json = new JSONObject(apiResult);
                        int code = json.getInt("code");
                        // The same success rule as the toggle applies: code 200 or 0 means
                        // success, and missing or unparsable replies fail.
                        if (code == 200 || code == 0) {
                            messageHandler.obtainMessage(3).sendToTarget();
                        } else {
                            messageHandler.obtainMessage(4).sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    messageHandler.obtainMessage(4).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    messageHandler.obtainMessage(4).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 关闭设备
     */
    private void closeDevice() {
        LoadingDialog.getInstance().show();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An argument of 2 requests shutdown instead of the restart sent with 1. The
                    // outcomes map to what 5 for success and 6 for failure.
                    String apiResult = ApiClient.getInstance().rebootDevice(DeviceConfig.getGatewayIp(), 2);
                    AppLogger.getInstance().error("switch close callback -> " + apiResult);
                    if (apiResult == null) {
                        messageHandler.obtainMessage(6).sendToTarget();
                    } else {
                        JSONObject json = new JSONObject(apiResult);
                        int code = json.getInt("code");
                        if (code == 200 || code == 0) {
                            messageHandler.obtainMessage(5).sendToTarget();
                        } else {
                            messageHandler.obtainMessage(6).sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    messageHandler.obtainMessage(6).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    messageHandler.obtainMessage(6).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 电源状态已切换
     */
    private void onPowerToggled() {
        // The view is flipped only here, after the device accepted the change. On a failure it
        // keeps its state, so the next tap sends the same mode again.
        if (powerView.isSelected()) {
            powerView.setSelected(false);
        } else {
            powerView.setSelected(true);
        }
        String message = getString(R.string.activity_device_control_success);
        ToastUtils.showToastMessage(message);
    }

    /**
     * 重启设备成功
     */
    private void showRebootSuccess() {
        String message = getString(R.string.activity_device_reboot_success);
        ToastUtils.showToastMessage(message);
    }

    /**
     * 关闭设备成功
     */
    private void showCloseSuccess() {
        String message = getString(R.string.activity_device_close_success);
        ToastUtils.showToastMessage(message);
    }

    /**
     * 显示控制失败消息
     */
    private void showControlFailure() {
        String message = getString(R.string.activity_device_control_fail);
        ToastUtils.showToastMessage(message);
    }

    /**
     * 显示重启失败消息
     */
    private void showRebootFailure() {
        String message = getString(R.string.activity_device_reboot_fail);
        ToastUtils.showToastMessage(message);
    }

    /**
     * 显示关闭失败消息
     */
    private void showCloseFailure() {
        String message = getString(R.string.activity_device_close_fail);
        ToastUtils.showToastMessage(message);
    }

    /**
     * 控制消息处理器
     */
    private static class ControlMessageHandler extends Handler {
        /**
         * 弱引用
         */
        private final WeakReference<DeviceControlActivity> activityRef;

        /**
         * The activity is held only weakly, so a queued message does not keep a finished activity
         * alive.
         */
        public ControlMessageHandler(DeviceControlActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed before the null check, so it closes even if the
            // activity has been collected. In that case the message is dropped. Codes 1/2 are
            // power success and failure, 3/4 restart, and 5/6 shutdown. Codes 2016 and 2018 show
            // the network-error and data-error toasts.
            DeviceControlActivity activity = activityRef.get();
            LoadingDialog.getInstance().dismiss();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.onPowerToggled();
                        break;
                    case 2:
                        activity.showControlFailure();
                        break;
                    case 3:
                        activity.showRebootSuccess();
                        break;
                    case 4:
                        activity.showRebootFailure();
                        break;
                    case 5:
                        activity.showCloseSuccess();
                        break;
                    case 6:
                        activity.showCloseFailure();
                        break;
                    case 2016:
                        ToastHelper.showResourceGlobal(R.string.dialog_network_error);
                        break;
                    case 2018:
                        ToastHelper.showResourceGlobal(R.string.dialog_data_error);
                }
            }
        }
    }
}
