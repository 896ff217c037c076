/*
 * Lets the user rename the device's Wi-Fi SSID and hands the new name back to the screen that
 * opened this one. A tap on the ensure button checks the typed name, shows the loading dialog and
 * posts the request to a background task. The task reports through SsidMessageHandler, which
 * dismisses the dialog on the main thread and calls handleSuccess or handleFailure. The last
 * successfully saved name is kept in deviceSsid. The back button, or a fling in either direction,
 * returns that name as an OK result before finishing.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.ExceptionUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.RegexUtil;
import net.zaltatro.app.util.TaskExecutor;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifidata.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设备SSID名称
 */
public class DeviceAlertSSIDActivity extends BaseActivity implements View.OnClickListener{
    /**
     * 标题文本视图
     */
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    /**
     * 后退按钮
     */
    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    /**
     * SSID名称文本输入框
     */
    @ViewInject(R.id.ev_ssid_name)
    private EditText ssidInput;
    /**
     * 应用按钮
     */
    @ViewInject(R.id.btn_ensure)
    private Button ensureButton;
    /**
     * 消息处理器
     */
    private SsidMessageHandler messageHandler = new SsidMessageHandler(this);
    /**
     * 设备SSID名称
     */
    private String deviceSsid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added. The xUtils injection then fills the @ViewInject
        // fields, so any later callback that touches a view depends on this having run first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alert_ssidname);
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        backButton.setImageResource(R.drawable.ib_register_back);
        titleView.setText(R.string.activity_device_ssid_title);

    }

    @Override
    protected void initOthers() {
        backButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // deviceSsid holds a name only after a save has succeeded, and only since the last
                // save started. Otherwise the screen finishes without setting a result, and the
                // caller gets the default cancelled result.
                if (!TextUtils.isEmpty(deviceSsid)) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_device_ssid", deviceSsid);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.btn_ensure:
                validateAndSave();
                break;
        }
    }

    // A swipe leaves the screen as the back button does, with the saved SSID as result.
    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        onClick(backButton);
    }

    @Override
    protected void onRightFling() {
        super.onRightFling();
        onClick(backButton);
    }

    /**
     * 处理失败
     *
     * @param message 消息
     */
    private void handleFailure(Message message) {
        // A device reply with a non-success code sends what 2 with no obj, so result is null here
        // and the generic failure text is shown. IO and JSON errors instead carry their own error
        // message in obj.
        String result = (String) message.obj;
        if (TextUtils.isEmpty(result)) {
            result = getString(R.string.setting_ssid_name_fail);
        }
        ToastUtils.showToastMessage(result);
    }
    /**
     * 设置SSID名称
     */
    private void validateAndSave() {
        // The name is trimmed first, so leading and trailing spaces neither count toward the
        // length nor fail the pattern check.
        String ssidName = ssidInput.getText().toString().trim();

        // The trimmed name must be 5 to 15 characters long, inclusive. For example, "abcd" (4) is
        // rejected here, while "abcde" (5) goes on to the pattern check.
        if (ssidName.length() < 5 || ssidName.length() > 15) {
                ToastHelper.showTextGlobal(getString(R.string.ssid_name_length));
        } else {
            // Only ASCII letters and digits pass. For example, "Home24" is saved, while
            // "home_wifi" passes the length check but fails here because of the underscore.
            if  (!RegexUtil.matchesRegex("[A-Za-z0-9]*", ssidName)) {
                ToastUtils.showToastMessage(getString(R.string.ssid_name_illegitimate));
            }else {
                saveSsidToDevice(ssidName);
            }
        }
    }
    /**
     * 在后台线程中将SSID名称提交到设备
     */
    private void saveSsidToDevice(final String ssidName){
        // The dialog shown here is closed by SsidMessageHandler when the background task posts its
        // outcome.
        LoadingDialog.getInstance().show();
        if (TextUtils.isEmpty(ssidName)) {
            ToastUtils.showToastWithContext(this,getString(R.string.ssid_not_empty));
        } else {
            // The stored name is cleared before the request starts. Once a new save begins,
            // leaving the screen returns no result until that save succeeds, even if an earlier
            // save did.
            deviceSsid = null;
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This runs on the TaskExecutor thread, which keeps the network call off
                        // the main thread. Each outcome is posted as a message for the handler, so
                        // no view is touched here.
                        String apiResult = ApiClient.getInstance().setSsidName(DeviceConfig.getGatewayIp(), ssidName);
                        if (apiResult == null) {
                            String emptyResult = AppInfo.getAppContext().getString(R.string.callback_empty);
                            messageHandler.obtainMessage(2, emptyResult).sendToTarget();
                        } else {
                            JSONObject json = new JSONObject(apiResult);
                            // The device reports success as code 200 or 0, and any other code
                            // counts as failure. A reply that is not JSON, or that lacks an
                            // integer "code", throws JSONException and is reported through the
                            // catch below with its error text.
                            int code = json.getInt("code");
                            if (code == 200 || code == 0) {
                                // The submitted name travels as obj so that handleSuccess can
                                // store it for the back-button result.
                                messageHandler.obtainMessage(1, ssidName).sendToTarget();
                            } else {
                                messageHandler.obtainMessage(2).sendToTarget();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        String errorMessage = ExceptionUtils.getErrorMessage(e);
                        messageHandler.obtainMessage(2, errorMessage).sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String errorMessage = ExceptionUtils.getErrorMessage(e);
                        messageHandler.obtainMessage(2, errorMessage).sendToTarget();
                    }
                }
            });
        }

    }
    /**
     * 处理成功
     *
     * @param message 消息
     */
    private void handleSuccess(Message message) {

        // Only a non-empty name replaces deviceSsid; the back button returns whatever is stored
        // here.
        String result = (String) message.obj;
        if (!TextUtils.isEmpty(result)) {
            deviceSsid = result;
        }
        ToastHelper.showTextGlobal(getString(R.string.alert_ssid_name_success));
    }
    /**
     * SSID消息处理器
     */
    private static class SsidMessageHandler extends Handler {
        /**
         * 弱引用
         */
        private final WeakReference<DeviceAlertSSIDActivity> activityRef;

        /**
         * The activity is held only weakly, so a pending message does not keep a finished activity
         * alive. Messages that arrive after it has been collected are dropped.
         */
        public SsidMessageHandler(DeviceAlertSSIDActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceAlertSSIDActivity activity = activityRef.get();
            // The dialog is dismissed before the null check, so it closes even when the activity
            // is gone. The handler is created in a field initializer without a Looper argument, so
            // it binds to the thread that constructs the activity, and this method runs there.
            LoadingDialog.getInstance().dismiss();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.handleSuccess(msg);
                        break;
                    case 2:
                        activity.handleFailure(msg);
                        break;
                }
            }
        }
    }
}
