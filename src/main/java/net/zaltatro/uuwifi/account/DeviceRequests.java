/*
 * Runs device-side requests on the background executor and reports results as broadcasts: an empty
 * reply, a non-success code or a thrown error each lead to a FAIL action with a message. The
 * connect call asks the gateway at the address from DeviceConfig, while the info and daily-usage
 * calls pass the device serial and password, plus the stored login for usage. Success is code 0 or
 * 200 for connect and info, but only 0 for daily usage.
 */
package net.zaltatro.uuwifi.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.ExceptionUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.TaskExecutor;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.bean.DayUsageBean;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.util.DeviceConfig;
import net.zaltatro.uuwifidata.R;

/**此类提供设备连接、流量查询及流量历史使用查询等相关请求
*/

public class DeviceRequests {


    /** 连接设备*/
    public synchronized void connectDevice() {

        // The gateway IP is read inside the task, at run time rather than at call time.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String gatewayIp = DeviceConfig.getGatewayIp();
                try {
                    // 调用获取网关设备信息接口(device status)
                    String json = ApiClient.getInstance().getDeviceStatus(gatewayIp);

                    AppLogger.getInstance().info("connect device callback: " + json);
                    if (TextUtils.isEmpty(json)) {
                        IntentUtil.sendBroadcast("ACTION_CONNECT_DEVICE_FAIL", "KEY_ACTION_CONNECT_DEVICE", AppInfo.getAppContext().getString(R.string.error_request_empty));
                        return;
                    }
                    //解析json
                    DeviceInfoBean deviceInfoBean = JSON.parseObject(json, DeviceInfoBean.class);

                    // Either 200 or 0 counts as success here, and only getData() from the reply is
                    // passed on.
                    if (deviceInfoBean.getCode() == 200 || deviceInfoBean.getCode() == 0) {
                        IntentUtil.sendBroadcast("ACTION_CONNECT_DEVICE_SUCCESS", "KEY_ACTION_CONNECT_DEVICE", deviceInfoBean.getData());
                    } else{
                        IntentUtil.sendBroadcast("ACTION_CONNECT_DEVICE_FAIL", "KEY_ACTION_CONNECT_DEVICE", deviceInfoBean.onReason());
                    }
                } catch (Exception e) {
                    // This catch takes Exception rather than Throwable, and reports a fixed
                    // network-error string instead of the exception's own message.
                    IntentUtil.sendBroadcast("ACTION_CONNECT_DEVICE_FAIL", "KEY_ACTION_CONNECT_DEVICE", AppInfo.getAppContext().getString(R.string.error_request_network));
                    e.printStackTrace();
                }
            }
        });
    }


    /** 获取设备及流量（流量包信息）*/
    public synchronized void getDeviceInfo(final String sn, final String devicePassword, final String objs) {

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取可用流量及设备信息的接口
                    String json = ApiClient.getInstance().getDeviceInfo(sn, devicePassword, objs);
                    AppLogger.getInstance().info("device info callback: " + json);

                    if (TextUtils.isEmpty(json)) {
                        IntentUtil.sendBroadcast("ACTION_DEVICE_INFO_FAIL", "KEY_ACTION_DEVICE_INFO", AppInfo.getAppContext().getString(R.string.error_request_empty));
                        return;
                    }
                    // 解析
                    DeviceFlowInfoBean infoBean = JSON.parseObject(json, DeviceFlowInfoBean.class);

                    // Code 0 or 200 counts as success; the four parts of the reply go out together
                    // in one map.
                    if (infoBean.getCode() == 0 || infoBean.getCode() == 200) {
                        Map<String, Object> map = new HashMap<>();

                        map.put("KEY_ACTION_DEVICE_INFO_USEAGE", infoBean.getUsageInfo());
                        map.put("KEY_ACTION_DEVICE_INFO_DEV", infoBean.getDevInfos());
                        // getPkgInfos() is dereferenced without a check, so a success reply
                        // lacking it throws and is reported through the catch as
                        // ACTION_DEVICE_INFO_FAIL; the other three values go into the map even
                        // when null.
                        map.put("KEY_ACTION_DEVICE_INFO_PKG", infoBean.getPkgInfos().getD());
                        map.put("KEY_ACTION_DEVICE_INFO_RENT", infoBean.getRentList());

                        IntentUtil.sendMapBroadcast("ACTION_DEVICE_INFO_SUCCESS", map);
                    } else {
                        IntentUtil.sendBroadcast("ACTION_DEVICE_INFO_FAIL", "KEY_ACTION_DEVICE_INFO", infoBean.onReason());
                    }

                } catch (Throwable e) {
                    IntentUtil.sendBroadcast("ACTION_DEVICE_INFO_FAIL", "KEY_ACTION_DEVICE_INFO", ExceptionUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }


    /** 查询流量历史使用情况（按日）*/
    public void getDayUsage(final String devSn, final String devicePassword, final long date, final int pageNum) {

        // Not synchronized, unlike the other methods, though it too only queues work and returns
        // at once.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String phoneNumber = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
                String password = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.passwordKey, "");

                try {
                    // 获取日用量
                    String json = ApiClient.getInstance().getDayUsage(phoneNumber, password, devSn, devicePassword, date, pageNum);

                    AppLogger.getInstance().info("day usage: " + json);
                    if (TextUtils.isEmpty(json)) {
                        IntentUtil.sendBroadcast("ACTION_DAY_USAGE_FAIL", "KEY_DAY_USAGE", AppInfo.getAppContext().getString(R.string.error_request_empty));
                        return;
                    }

                    // 解析
                    DayUsageBean dayUsageBean = JSON.parseObject(json, DayUsageBean.class);

                    // Only code 0 is success for daily usage; a reply with code 200 goes to the
                    // failure branch.
                    if (dayUsageBean.getCode() == 0) {
                        Map<String, Object> map = new HashMap<>();

                        map.put("KEY_DAY_USAGE", dayUsageBean.getUsageList());
                        // The usage list and getTotalNumber() go out together, while the failure
                        // path reuses KEY_DAY_USAGE for its message string, so receivers must tell
                        // the two apart by action.
                        map.put("KEY_DAY_USAGE_SUM", dayUsageBean.getTotalNumber());

                        IntentUtil.sendMapBroadcast("ACTION_DAY_USAGE_SUCCESS", map);
                    } else {
                        IntentUtil.sendBroadcast("ACTION_DAY_USAGE_FAIL", "KEY_DAY_USAGE", dayUsageBean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtil.sendBroadcast("ACTION_DAY_USAGE_FAIL", "KEY_DAY_USAGE", ExceptionUtils.getErrorMessage(e));
                    e.printStackTrace();
                }

            }
        });

    }
}
