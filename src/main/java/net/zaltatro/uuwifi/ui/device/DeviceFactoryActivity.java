/*
 * Runs device factory tests from a screen of nineteen buttons, where index 0 requests every test
 * and indexes 1 to 18 each request one named test. A click sends that test's name to the gateway
 * on a background task and parses the reply into FactoryCaseBean. It then posts a message whose
 * what value encodes both the button index and pass or fail. The handler decodes it on the main
 * thread, closes the progress dialog and colours the button, and on a pass reads result integers
 * from the reply's data by reflection. buttonIds, testNames, testViews, successWhats and failWhats
 * are parallel by index, while getterNames is shifted by one because index 0 has no getter.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.TaskExecutor;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.bean.FactoryCaseBean;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 文件名 : net.zaltatro.uuwifi.ui.device.DeviceFactoryActivity<br/>
 * 功能描述:设备出厂测试页面
 */
public class DeviceFactoryActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(R.id.iv_left)
    private ImageView leftImageView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    /**
     * Pass codes are 2*index+1, so index 3 posts 7 and the handler recovers 7/2 = 3.
     */
    private int[] successWhats = {1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25,
            27, 29, 31, 33, 35, 37};

    /**
     * Failure codes are 2*index+2, so index 3 posts 8 and the handler recovers 8/2-1 = 3. The even
     * value is what marks a failure.
     */
    private int[] failWhats = {2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26,
            28, 30, 32, 34, 36, 38};

    /**
     * Entry 0 is the run-all button, and the order must match testNames and testViews.
     */
    private int[] buttonIds = {R.id.btn_test_all, R.id.btn_test_1,
            R.id.btn_test_2, R.id.btn_test_3, R.id.btn_test_4, R.id.btn_test_5,
            R.id.btn_test_6, R.id.btn_test_7, R.id.btn_test_8, R.id.btn_test_9,
            R.id.btn_test_10, R.id.btn_test_11, R.id.btn_test_12,
            R.id.btn_test_13, R.id.btn_test_14, R.id.btn_test_15,
            R.id.btn_test_16, R.id.btn_test_17, R.id.btn_test_18};

    /**
     * Each name is sent to the gateway as the test to run and is also the prefix of the button's
     * result label.
     */
    private String[] testNames = {"all", "wifi_dbm", "2gdetect", "2gcpin",
            "2gcgreg", "2gcsq", "local_cpin", "local_cgreg", "local_csq",
            "virtl_cpin", "virtl_cgreg", "virtl_csq", "led", "key", "sd",
            "gps", "charging", "virtl_test", "discharge"};

    /**
     * getterNames[i-1] belongs to testNames[i] and is looked up by reflection on the reply's data,
     * so each spelling must match the bean's method exactly, or getTestValue returns -1.
     */
    private String[] getterNames = {"getWifi_dbm", "get_2gdetect", "get_2gcpin",
            "get_2gcgreg", "get_2gcsq", "getLocal_cpin", "getLocal_cgreg",
            "getLocal_csq", "getVirtl_cpin", "getVirtl_cgreg", "getVirtl_csq",
            "getLed", "getKey", "getSd", "getGps", "getCharging",
            "getVirtl_test", "getDischarge"};

    /**
     * Filled by bindListeners and needs one slot per entry in buttonIds.
     */
    private TextView[] testViews = new TextView[19];

    /**
     * Stays null unless the starting intent carried extra_device_info, and onClick runs no test
     * while it is null or has an empty device.
     */
    private DeviceInfoBean.DataBean deviceInfo = null;

    private ProgressDialog progressDialog;

    /**
     * Created during field initialisation, so it is bound to the main thread's looper and lets the
     * worker hand results back to the UI.
     */
    private DeviceFactoryHandler handler = new DeviceFactoryHandler(this); //单独定义一个Handler

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The translucent status bar flag needs KITKAT, and the tint then fills the status bar
        // area with the title colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_device_factory);
        // Injection fills the @ViewInject fields from the layout, so it must follow
        // setContentView.
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
        leftImageView.setImageResource(R.drawable.ib_register_back); //设置箭头图标
        titleView.setText(R.string.activity_device_factory); //设置标题
        // A single dialog is shared by all tests, and every handler message dismisses it, so
        // overlapping runs close it on the first reply.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.base_wait));
        int length = buttonIds.length;
        // Every button starts yellow, meaning untested.
        for (int i = 0; i < length; i++) {
            TextView textView = (TextView) findViewById(buttonIds[i]);
            textView.setBackgroundColor(Color.YELLOW);
            testViews[i] = textView;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtil.hasExtras(intent, "extra_device_info")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent
                    .getSerializableExtra("extra_device_info");
        }

    }

    @Override
    protected void initOthers() {
        //设置按钮的点击事件
        leftImageView.setOnClickListener(this);
        // Needs testViews already filled by bindListeners, since a null slot would throw here.
        for (TextView testView : testViews) {
            testView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow finishes the screen whether or not a device is known.
        if (v.getId() == R.id.iv_left) {
            finish();
            return;
        }

        // 判断是否有设备
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDevice())) {
            ToastUtils.showToastMessage(getString(R.string.toast_device_connect));
            return;
        }

        // The position of the clicked id in buttonIds picks the test; for example btn_test_4 is
        // index 4 and runs "2gcgreg".
        int index = 0;
        for (int viewId : buttonIds) {
            if (viewId == v.getId()) {
                runTest(testNames[index], index);
            }
            ++index;
        }
    }

    /**
     * 运行测试方法
     *
     * @param testName 测试名称
     * @param index    对应的位置
     */
    private void runTest(final String testName, final int index) {
        // title_color marks the test as running until the handler recolours it.
        testViews[index].setBackgroundColor(getResources().getColor(
                R.color.title_color));
        progressDialog.show();
        // The network call stays off the main thread, and every outcome returns through the
        // handler.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonString = ApiClient.getInstance().getTestInfo(
                            DeviceConfig.getGatewayIp(), testName);
                    AppLogger.getInstance().info(
                            "switch power callback -> " + jsonString);
                    // A null reply counts as a failure.
                    if (jsonString == null) {
                        handler.obtainMessage(failWhats[index]).sendToTarget();
                    } else {
                        FactoryCaseBean factoryCaseBean = JSON
                                .parseObject(jsonString, FactoryCaseBean.class);
                        // An empty or "null" body parses to null and counts as a failure too.
                        int retCode = factoryCaseBean == null ? -1 : factoryCaseBean.getCode();
                        // Codes 200 and 0 both count as a pass, and the bean rides along as
                        // msg.obj for updateTestResult.
                        if (retCode == 200 || retCode == 0) {
                            handler.obtainMessage(successWhats[index],
                                    factoryCaseBean).sendToTarget();
                        } else {
                            handler.obtainMessage(failWhats[index])
                                    .sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    // Network and parse errors also post the failure code, so the dialog still
                    // closes and the button turns red.
                    handler.obtainMessage(failWhats[index]).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    handler.obtainMessage(failWhats[index]).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新测试结果
     *
     * @param index      对应的位置
     * @param obj        结果对象
     */
    private void updateTestResult(int index, Object obj) {
        // The verified_name colour marks a pass.
        testViews[index]
                .setBackgroundColor(getResources().getColor(R.color.verified_name));
        // A run-all reply fills the labels of buttons 1 to 18, and button 0 keeps its own text.
        if (index == 0) { //点击全部
            int length = testViews.length;
            for (int i = 1; i < length; i++) {
                int result = getTestValue(i, (FactoryCaseBean) obj);
                testViews[i].setText(testNames[i] + ": " + result);
            }
        } else {
            int result = getTestValue(index, (FactoryCaseBean) obj);
            testViews[index].setText(testNames[index] + ": " + result);
        }
    }

    /**
     * 标记测试未通过
     *
     * @param index 对应的位置
     */
    private void markUnverified(int index) {
        // The not_verify colour marks a failure, and the label text is left unchanged.
        testViews[index].setBackgroundColor(getResources().getColor(
                R.color.not_verify));
    }

    private class DeviceFactoryHandler extends Handler {
        private final WeakReference<DeviceFactoryActivity> activityRef;

        public DeviceFactoryHandler(DeviceFactoryActivity activity) {
            activityRef = new WeakReference<DeviceFactoryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceFactoryActivity activity = activityRef.get();
            progressDialog.dismiss();
            // Odd codes are passes and even codes are failures; for example what 1 means index 0
            // passed.
            switch (msg.what % 2) {
                case 0:
                    activity.markUnverified(msg.what / 2 - 1);
                    break;
                case 1:
                    activity.updateTestResult(msg.what / 2, msg.obj);
                    break;
            }
        }
    }

    /**
     * 获取对应的值(通过反射)
     *
     * @param index            对应的位置
     * @param factoryCaseBean 对应的Bean
     * @return 对应的值
     */
    private int getTestValue(int index, FactoryCaseBean factoryCaseBean) {
        // The getter is resolved on the runtime class of the reply's data object.
        Class testInfoBeanClass = factoryCaseBean.getData().getClass();
        try {
            Method getMethod = testInfoBeanClass
                    .getMethod(getterNames[index - 1]);
            // The getter's result is unboxed as an Integer.
            return (Integer) getMethod.invoke(factoryCaseBean.getData());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Returns -1 when the getter is missing, inaccessible or throws, and it is shown like any
        // result, for example "led: -1".
        return -1;
    }
}
