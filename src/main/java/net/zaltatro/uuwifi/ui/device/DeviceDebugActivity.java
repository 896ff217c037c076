/*
 * Fills the edit fields from the DeviceInfoBean passed as an intent extra, then on submit sends
 * the edited values to the gateway and shows the reply text. The views are injected in initData,
 * so bindListeners and initViews depend on it having run first. Submit reads the fields on the
 * main thread, shows the shared LoadingDialog, and runs the request on a TaskExecutor worker with
 * the account phone and password from PrefsStore. The worker posts its result string to
 * DebugHandler, which dismisses the dialog and writes the string into resultView. onDestroy drops
 * queued messages and destroys the dialog.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.TaskExecutor;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设备调试: shows the device info it is given and sends the data plan and network switches to the
 * device (ApiClient.setDataPlanAndNetwork), showing the device's reply.
 */
public class DeviceDebugActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    @ViewInject(R.id.tv_debug_device_info)
    private TextView deviceInfoView;
    @ViewInject(R.id.et_debug_type)
    private EditText typeEdit;
    @ViewInject(R.id.et_debug_apn)
    private EditText apnEdit;
    @ViewInject(R.id.et_debug_num)
    private EditText numEdit;
    @ViewInject(R.id.et_debug_usr)
    private EditText usrEdit;
    @ViewInject(R.id.et_debug_pwd)
    private EditText pwdEdit;
    @ViewInject(R.id.et_debug_gnetenb)
    private EditText gnetenbEdit;
    @ViewInject(R.id.et_debug_netenb)
    private EditText netenbEdit;
    @ViewInject(R.id.btn_debug_submit)
    private Button submitButton;
    @ViewInject(R.id.tv_debug_result)
    private TextView resultView;

    /**
     * Built while the activity is constructed, so the handler is bound to that thread's looper,
     * and results the worker posts are handled there.
     */
    private DebugHandler handler = new DebugHandler(this);

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A translucent status bar is only requested from KitKat on, and the tint manager then
        // paints the colour behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        // The layout has to be set before injection, because the @ViewInject ids are looked up in
        // the content view; swapped, every injected field would stay null.
        setContentView(R.layout.activity_device_debug);
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // LoadingDialog is a single shared instance bound to this activity here; sendDebugSettings
        // shows it, DebugHandler dismisses it and onDestroy destroys it.
        LoadingDialog.getInstance().init(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        backButton.setImageResource(R.drawable.ib_register_back);
        titleView.setText(R.string.device_debug_title);
        Intent intent = getIntent();
        // Without the extra every field stays empty and must be typed in; the two enable fields
        // are never prefilled, even when the extra is present.
        if (IntentUtil.hasExtras(intent, "extra_device_info")) {
            DeviceInfoBean.DataBean deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
            // The whole bean is shown as JSON, including fields that have no edit box.
            deviceInfoView.setText(JSON.toJSONString(deviceInfo));
            typeEdit.setText(deviceInfo.getType());
            apnEdit.setText(deviceInfo.getApn());
            numEdit.setText(deviceInfo.getApnnum());
            usrEdit.setText(deviceInfo.getApnusr());
            pwdEdit.setText(deviceInfo.getApnpwd());
        }
    }

    @Override
    protected void initOthers() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every queued message and callback, so a reply that arrives late is
        // not handled after destruction.
        handler.removeCallbacksAndMessages(null);
        LoadingDialog.getInstance().destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_debug_submit:
                sendDebugSettings();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void sendDebugSettings() {
        // The fields are read here on the main thread and captured as finals, because the Runnable
        // runs on a worker thread and must not touch the views.
        final String type = typeEdit.getText().toString().trim();
        final String apn = apnEdit.getText().toString().trim();
        final String num = numEdit.getText().toString().trim();
        final String usr = usrEdit.getText().toString().trim();
        final String pwd = pwdEdit.getText().toString().trim();
        final String gnetenb = gnetenbEdit.getText().toString().trim();
        final String netenb = netenbEdit.getText().toString().trim();
        LoadingDialog.getInstance().show();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Both credentials fall back to "" when nothing is stored, and the request is sent
                // anyway.
                String uid = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
                String upwd = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.passwordKey, "");
                String text;
                try {
                    String reply = ApiClient.getInstance().setDataPlanAndNetwork(DeviceConfig.getGatewayIp(),
                            uid, upwd, type, apn, num, usr, pwd, gnetenb, netenb);
                    // TextUtils.isEmpty is true for both null and "", so either reply is shown as
                    // the callback_empty message rather than as a blank result.
                    text = TextUtils.isEmpty(reply) ? getString(R.string.callback_empty) : reply;
                } catch (IOException e) {
                    e.printStackTrace();
                    text = getString(R.string.dialog_network_error);
                }
                // handleMessage ignores what, so this message's payload is simply taken as the
                // result text.
                handler.obtainMessage(1, text).sendToTarget();
            }
        });
    }

    /**
     * Static and holding only a weak reference, so a message still queued does not keep a finished
     * activity in memory.
     */
    private static class DebugHandler extends Handler {
        private final WeakReference<DeviceDebugActivity> activityRef;

        private DebugHandler(DeviceDebugActivity activity) {
            activityRef = new WeakReference<DeviceDebugActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the null check, because the dialog is shared and must close even if
            // the activity is gone.
            LoadingDialog.getInstance().dismiss();
            DeviceDebugActivity activity = activityRef.get();
            if (activity != null) {
                activity.resultView.setText((String) msg.obj);
            }
        }
    }
}
