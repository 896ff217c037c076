/*
 * Lets the user change a router's Wi-Fi password, band and SSID visibility, and opens a separate
 * screen to rename the SSID. Router data arrives as an optional serialized extra. When it is
 * absent, the band label is set to "--", and every setting action first checks that label and
 * stops with a toast. Each change shows the shared LoadingDialog, sends one request through
 * ApiClient on a background thread and parses the JSON reply's "code". It then posts an integer
 * message to WifiHandler, which hides the dialog and updates the views on the main thread. After
 * the initial load, the band label doubles as the spinner index and changes only on a successful
 * band reply.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.KeyboardUtil;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.NetworkUtil;
import net.zaltatro.app.util.NumberUtils;
import net.zaltatro.app.util.RegexUtil;
import net.zaltatro.app.util.TaskExecutor;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.account.DeviceRequests;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifi.util.ToastHelper;
import net.zaltatro.uuwifidata.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class DeviceWiFiActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.rl_wifi_pwd)
    private RelativeLayout pwdLayout;
    @ViewInject(R.id.rl_wifi_bands)
    private RelativeLayout bandsLayout;

    @ViewInject(R.id.tv_setting_pwd)
    private TextView pwdSetting;
    @ViewInject(R.id.tv_setting_bands)
    private TextView bandsSetting;
    @ViewInject(R.id.tv_hide_ssid)
    private TextView hideSsidView;
    @ViewInject(R.id.ll_ssid_name)
    private LinearLayout ssidNameLayout;
    @ViewInject(R.id.tv_ssid_name)
    private TextView ssidNameView;
    @ViewInject(R.id.tv_setting_ssid_name)
    private TextView ssidSettingView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    @ViewInject(R.id.tv_wifi_bands)
    private TextView bandsView;

    /**
     * Address used by the password and band requests; null until initViews assigns it.
     */
    private String gatewayIp;
    /**
     * 路由器信息
     */
    private DeviceInfoBean.DataBean deviceInfo = null;

    /**
     * Created while the activity is constructed, so the handler binds to the main thread's looper
     * and worker threads can post their replies to it; it holds the activity only weakly.
     */
    private Handler mHandler = new WifiHandler(this);

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The translucent flag and the tint are applied only on KitKat and later; older versions
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 状态栏着色
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }

        setContentView(R.layout.activity_device_wifi_setting);
        // Fills every @ViewInject field from the layout set just above, so setContentView must
        // come first; the other hooks read these fields.
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
        backButton.setImageResource(R.drawable.ib_register_back);
        titleView.setText(R.string.activity_device_wifi_title);
        // Binds the shared LoadingDialog instance to this activity; the show and dismiss calls
        // below use that same instance, and onDestroy releases it.
        LoadingDialog.getInstance().init(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Without this extra deviceInfo stays null, which leads to the "--" band label that blocks
        // every setting action.
        if (IntentUtil.hasExtras(intent, "extra_device_info")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
        }

        // The SSID label starts from the phone's current Wi-Fi network as reported by NetworkUtil,
        // not from the router data.
        String wifiSsid = NetworkUtil.getWifiSsid();
         ssidNameView.setText(wifiSsid);
        if (deviceInfo != null) {
            int frequency = deviceInfo.getWififreq();

            // Only a value of 1 marks the SSID as hidden; any other value leaves the toggle
            // unselected, and the toggle's selected state later decides which value hideSsid
            // sends.
            if (deviceInfo.getSsidhide() == 1) {
                hideSsidView.setSelected(true);
            }
            // The raw frequency value is shown as text, and showBandsDialog later parses this same
            // text as a spinner position, so a value of 1 here preselects the second spinner
            // entry.
            bandsView.setText(String.valueOf(frequency));
        } else {
            bandsView.setText("--");
        }
        // gatewayIp is read once here and is the target address for the password and band
        // requests.
        gatewayIp = DeviceConfig.getGatewayIp();
    }

    @Override
    protected void initOthers() {
        backButton.setOnClickListener(this);
        bandsLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        hideSsidView.setOnClickListener(this);
        ssidNameLayout.setOnClickListener(this);

        pwdSetting.setOnClickListener(this);
        bandsSetting.setOnClickListener(this);
        ssidSettingView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setting_pwd:   // 密码设置
                showPasswordDialog();
                break;
            case R.id.tv_setting_bands: // 频道设置
                showBandsDialog();
                break;
            case R.id.tv_hide_ssid: // 是否隐藏ssid
                hideSsid();
                break;
            case R.id.tv_setting_ssid_name: // ssid 名称修改
                // The "--" label means no router data was passed in, so renaming is refused with
                // the same toast the other actions use.
                if (bandsView.getText().toString().equals("--")) {
                    ToastUtils.showToastResource(R.string.toast_device_connect);
                    return;
                }
                Intent intent = new Intent(DeviceWiFiActivity.this, DeviceAlertSSIDActivity.class);
                // 107 is the request code that onActivityResult matches to read back the new SSID
                // name.
                startActivityForResult(intent, 107);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * 设置ssid隐藏
     */
    private void hideSsid() {
        // Same guard as the other actions: without router data no request is sent and no loading
        // dialog is shown.
        if (bandsView.getText().toString().equals("--")) {
            ToastUtils.showToastResource(R.string.toast_device_connect);
            return;
        }

        // Shown before the background task starts; WifiHandler dismisses it when message 5 or 6
        // arrives.
        LoadingDialog.getInstance().show();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The request asks for the opposite of what the toggle shows: a selected toggle
                // sends 0 and an unselected one sends 1.
                int hideValue = hideSsidView.isSelected() ? 0 : 1;
                try {
                    // This request takes its address from DeviceConfig, while the password and
                    // band calls use gatewayIp.
                    String result = ApiClient.getInstance().setSsidHidden(DeviceConfig.getGatewayIp(), hideValue);
                    AppLogger.getInstance().debug("hide ssid callback -> " + result);
                    // A null reply, a code other than 200 or 0, an IOException and a JSONException
                    // all end as message 6, so the toggle stays as it was.
                    if (result == null) {
                        mHandler.obtainMessage(6).sendToTarget();
                    } else {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        // Both 200 and 0 count as success; message 5 then flips the toggle in
                        // onHideSsidSuccess.
                        if (code == 200 || code == 0) {
                            mHandler.obtainMessage(5).sendToTarget();
                        } else {
                            mHandler.obtainMessage(6).sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    mHandler.obtainMessage(6).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    mHandler.obtainMessage(6).sendToTarget();
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops replies still queued from worker threads so none reaches the views after
        // destruction; a reply posted later is turned away by the checks in WifiHandler.
        mHandler.removeCallbacksAndMessages(null);
        // Releases the shared loading dialog bound in bindListeners.
        LoadingDialog.getInstance().destroy();
    }

    private void showPasswordDialog() {
        if (bandsView.getText().toString().equals("--")) {
            ToastUtils.showToastResource(R.string.toast_device_connect);
            return;
        }
        // The layout is inflated without a parent because AlertDialog.setView attaches it to the
        // dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_pwd, null);
        final EditText pwdEdit = (EditText) view.findViewById(R.id.et_pwd);
        final EditText repeatPwdEdit = (EditText) view.findViewById(R.id.et_repeat_pwd);
        // Pressing Next in the first field moves focus to the repeat field; returning false leaves
        // the keyboard's default handling in place.
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    pwdEdit.clearFocus();
                    repeatPwdEdit.requestFocus();
                }
                return false;
            }
        });
        repeatPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!KeyboardUtil.isKeyboardActive()) {
                        KeyboardUtil.hideKeyboard(pwdEdit, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });
        // The keyboard is requested for the first field before the dialog appears.
        if (!KeyboardUtil.isKeyboardActive()) {
            KeyboardUtil.showKeyboard(pwdEdit, InputMethodManager.SHOW_IMPLICIT);
        }
        // The dialog is not cancelable, so it closes only through its two buttons; the negative
        // button just dismisses it.
        new AlertDialog.Builder(this).setView(view).setCancelable(false).setNegativeButton(R.string.actvity_register_dialog_msg6, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.actvity_register_dialog_msg5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Both entries are trimmed before validation, so surrounding spaces do not count
                // toward the length limit.
                setWifiPassword(pwdEdit.getText().toString().trim(), repeatPwdEdit.getText().toString().trim());
            }
        }).show();
    }

    /**
     * 显示WiFi频段设置框
     */
    private void showBandsDialog() {
        // A one-element array lets the anonymous listeners below update the chosen band, since
        // they can only capture final locals.
        final int[] selectedBand = {0};
        String value = bandsView.getText().toString();
        if (value.equals("--")) {
            ToastUtils.showToastResource(R.string.toast_device_connect);
            return;
        }
        // A label that fails NumberUtils.isNumeric is logged and treated as 0, so the spinner
        // opens on its first entry.
        if (!NumberUtils.isNumeric(value)) {
            AppLogger.getInstance().error("device wifi fraq is not digit");
            value = "0";
        }
        selectedBand[0] = Integer.parseInt(value);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_bands, null);
        final Spinner spinner = (Spinner) view.findViewById(R.id.sp_bands);
        // The spinner entries come from the spinner_wifi_band array resource, shown with the
        // platform's stock spinner layouts.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.spinner_wifi_band));
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        // The band value is used directly as a spinner position: a label of "2" selects the third
        // entry, and choosing the entry at index 1 later sends band 1.
        spinner.setSelection(selectedBand[0]);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppLogger.getInstance().debug("device info item selected: " + position + "; " + id);
                selectedBand[0] = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        new AlertDialog.Builder(this).setView(view).setCancelable(false).setNegativeButton(R.string.actvity_register_dialog_msg6, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.actvity_register_dialog_msg5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The loading dialog is shown here rather than inside setWifiBands; WifiHandler
                // dismisses it when any reply arrives.
                LoadingDialog.getInstance().show();
                setWifiBands(selectedBand[0]);
            }
        }).create().show();
    }

    /**
     * 设置wifi密码
     */
    private void setWifiPassword(final String password, final String repeatPassword) {
        // The length limit is inclusive on both ends: 8 and 15 characters pass, while 7 and 16 are
        // rejected.
        if (password.length() < 8 || password.length() > 15) {
            ToastHelper.showTextGlobal(getString(R.string.wifi_pwd_length));
            return;
        }
        // The password is checked against a pattern of ASCII letters and digits through RegexUtil;
        // a failing result stops here with a toast.
        boolean containLetterAndNumber = RegexUtil.matchesRegex("[A-Za-z0-9]*", password);
        if (!containLetterAndNumber) {
            ToastUtils.showToastMessage(getString(R.string.pwd_contain_letter_number));
            return;
        }

        // Each check returns before the loading dialog is shown, so a rejected entry leaves no
        // spinner to dismiss.
        if (!password.equals(repeatPassword)) {
            ToastHelper.showResourceGlobal(R.string.activity_setpassword_tip4);
            return;
        }
        LoadingDialog.getInstance().show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiClient.getInstance().setWifiPassword(gatewayIp, password);
                    // A null reply and an IOException both post 2016, shown as a network error; a
                    // reply that cannot be parsed as JSON posts 2018 instead.
                    if (result == null) {
                        mHandler.obtainMessage(2016).sendToTarget();
                    } else {
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            int code = resultObject.getInt("code");
                            // Message 1 is posted before connectDevice runs on this worker thread,
                            // so the success toast does not wait for that call.
                            if (code == 200 || code == 0) {
                                mHandler.obtainMessage(1).sendToTarget();
                                new DeviceRequests().connectDevice();
                            } else {
                                // The router's own code travels in arg1, and showSetPasswordError
                                // appends it to the failure text.
                                mHandler.obtainMessage(2, code, 0).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.obtainMessage(2018).sendToTarget();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(2016).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 设置wifi频道
     */
    private void setWifiBands(final int band) {
        // Runs the same request and reply mapping as setWifiPassword, with messages 4 and 3 in
        // place of 1 and 2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiClient.getInstance().setWifiFrequency(gatewayIp, band);
                    if (result == null) {
                        mHandler.obtainMessage(2016).sendToTarget();
                    } else {
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            int code = resultObject.getInt("code");
                            if (code == 200 || code == 0) {
                                // The requested band goes back in arg1 so the handler can write it
                                // to the label; for example, band 2 makes the label read "2".
                                mHandler.obtainMessage(4, band, 0).sendToTarget();
                                new DeviceRequests().connectDevice();
                            } else {
                                mHandler.obtainMessage(3, code, 0).sendToTarget();
                            }
                        } catch (JSONException e) {
                            mHandler.obtainMessage(2018).sendToTarget();
                            e.printStackTrace();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(2016).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 107, from the SSID rename screen, is handled here; other codes fall
        // through untouched.
        switch (requestCode) {
            case 107:
                if (resultCode == RESULT_OK) {
                    String ssidName = data.getStringExtra("extra_device_ssid");
                    AppLogger.getInstance().debug("after alter ssid value -> " + ssidName);
                    // An empty or missing name keeps the current label.
                    if (!TextUtils.isEmpty(ssidName)) {
                        ssidNameView.setText(ssidName);
                    }
                }

                break;
        }
    }

    /**
     * Static and holding only a WeakReference, so messages queued by worker threads do not keep a
     * finished activity reachable.
     */
    private static class WifiHandler extends Handler {

        private final WeakReference<DeviceWiFiActivity> activityRef;

        public WifiHandler(DeviceWiFiActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final DeviceWiFiActivity activity = activityRef.get();
            // Once the activity is gone, finishing or destroyed, the reply is dropped and the
            // whole queue is cleared, so no later message touches its views.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                removeCallbacksAndMessages(null);
                return;
            }
            // Dismissed before the switch, so every message, including codes with no case here,
            // closes the loading dialog.
            LoadingDialog.getInstance().dismiss();
            switch (msg.what) {
                case 1: // 密码设置成功
                    activity.onSetPasswordSuccess(msg);
                    break;
                case 2: // 密码设置失败
                    activity.showSetPasswordError(msg.arg1);
                    break;
                case 3: // 频道设置失败
                    activity.showSetBandsError(msg.arg1);
                    break;
                case 4: // 频道设置成功
                    // The label follows the band only once the router has taken it.
                    activity.bandsView.setText(String.valueOf(msg.arg1));
                    ToastHelper.showResourceGlobal(R.string.activity_device_wifi_set_bands_success);
                    break;
                case 5: // ssid隐藏设置成功
                    activity.onHideSsidSuccess();
                    break;
                case 6: // ssid隐藏设置失败
                    activity.onHideSsidFail();
                    break;
                // Posted by the password and band requests when the reply is null or an
                // IOException occurs.
                case 2016: // 网络错误
                    ToastHelper.showResourceGlobal(R.string.dialog_network_error);
                    break;
            }
        }
    }

    /**
     * Builds the toast from the failure text, then the R.string.code text, then the number; for
     * example, code 500 ends the message with "500".
     */
    private void showSetPasswordError(int code) {
        ToastHelper.showTextGlobal(getString(R.string.activity_device_wifi_set_pwd_fail) + getResources().getString(R.string.code) + code);
    }

    private void showSetBandsError(int code) {
        ToastHelper.showTextGlobal(getString(R.string.activity_device_wifi_set_bands_fail) + getResources().getString(R.string.code) + code);
    }

    /**
     * 设置SSID隐藏成功
     */
    private void onHideSsidSuccess() {
        // Success flips the toggle to match the value hideSsid sent, then tells the user which way
        // it went.
        if (hideSsidView.isSelected()) {
            hideSsidView.setSelected(false);
            ToastUtils.showToastMessage(getString(R.string.activity_device_cancel_hide_ssid));
        } else {
            hideSsidView.setSelected(true);
            ToastUtils.showToastMessage(getString(R.string.activity_device_hide_ssid_success));
        }
    }

    /**
     * 设置SSID隐藏失败
     */
    private void onHideSsidFail() {
        // A failed request leaves the toggle unchanged, so its current state tells which attempt
        // failed: un-hiding when selected, hiding otherwise.
        if (hideSsidView.isSelected()) {
            ToastUtils.showToastMessage(getString(R.string.activity_device_cancel_hide_ssid_fail));
        } else {
            ToastUtils.showToastMessage(getString(R.string.activity_device_hide_ssid_fail));
        }
    }

    private void onSetPasswordSuccess(Message msg) {
        ToastHelper.showResourceGlobal(R.string.activity_device_wifi_set_pwd_success);
    }
}
