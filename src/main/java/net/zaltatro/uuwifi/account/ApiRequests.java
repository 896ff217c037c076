/*
 * Runs account, order, device-binding, version and announcement requests against the backend
 * client on a background executor, and reports each outcome as a broadcast instead of a return
 * value. Each public method only queues a task through TaskExecutor and returns at once, so the
 * synchronized keyword guards just the queuing, not the network call. Inside a task, most methods
 * first read the stored phone number and password, then call ApiClient, log the raw JSON, and
 * parse it with fastjson into a response bean. A code of 0 selects a success action, while an
 * empty reply, any other code or any Throwable selects that method's failure action with a message
 * string.
 */
package net.zaltatro.uuwifi.account;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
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
import net.zaltatro.uuwifi.AppEnums;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.BindDeviceBean;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.bean.PayOrderBean;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifidata.R;

/**
 * Has no fields, so an instance keeps no state between calls; callers learn of results only by
 * registering receivers for the action strings used below.
 */
public class ApiRequests {

    /** 创建订单*/
    public synchronized void createPackageOrder(final String vid, final String payType, final String pkgId, final String amount,
                                                final String orderType, final String dataDay, final String dsDate, final String deDate) {
        // Nothing here waits for the server; callers must listen for ACTION_PACK_ORDER_ALI,
        // ACTION_PACK_ORDER_WX, ACTION_PACK_ORDER_ACCOUNT or ACTION_PACK_ORDER_FAIL to learn how
        // the order went.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Phone number and password are read inside the task, so a login that ends after the
                // call but before the task runs is still picked up. A missing value is sent as an
                // empty string rather than stopping the request.
                String phoneNumber = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
                String password = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.passwordKey, "");
                try {
                    // 调用创建订单接口
                    String json = ApiClient.getInstance().placeOrder(vid, "", phoneNumber, password, payType, pkgId, amount, orderType, dataDay, dsDate, deDate);
                    // The raw reply is logged in full before any check, so even an empty or
                    // failing reply leaves a trace.
                    AppLogger.getInstance().info("package order callback :" + json);

                    // TextUtils.isEmpty treats a null reply like an empty one, so both become a
                    // failure carrying the localized empty-response message, and parsing is
                    // skipped.
                    if (TextUtils.isEmpty(json)) {
                        IntentUtil.sendBroadcast("ACTION_PACK_ORDER_FAIL", "ACTION_PACK_ORDER_KEY",
                                AppInfo.getAppContext().getString(R.string.error_request_empty));
                        return;
                    }
                    // 解析

                    PayOrderBean payOrderBean = JSON.parseObject(json, PayOrderBean.class);
                    // Only code 0 counts as success here; any other code sends the bean's onReason
                    // text under the same failure action and key as the empty and error cases.
                    if (payOrderBean.getCode() == 0) {
                        // The three payType checks are separate ifs compared against each enum's
                        // toString. A payType matching none of them sends no broadcast at all, so
                        // a listener gets neither success nor failure; a null payType throws and
                        // is reported through the catch.
                        if (payType.equals(AppEnums.PayType.PAY_ALI.toString())) {//阿里支付
                            // For this pay type the order info string from the reply goes out
                            // under ACTION_PACK_ORDER_KEY.
                            IntentUtil.sendBroadcast("ACTION_PACK_ORDER_ALI", "ACTION_PACK_ORDER_KEY", payOrderBean.getOrderInfo());
                        }
                        if (payType.equals(AppEnums.PayType.PAY_WX.toString())) {//微信支付
                            IntentUtil.sendBroadcast("ACTION_PACK_ORDER_WX", "ACTION_PACK_ORDER_KEY", payOrderBean.getOrderInfo());
                        }
                        if (payType.equals(AppEnums.PayType.PAY_ACCOUNT.toString())) {//账号支付
                            // The account pay type is announced with sendAction and carries no
                            // order info, unlike the other two types.
                            IntentUtil.sendAction("ACTION_PACK_ORDER_ACCOUNT");
                        }

                    } else {
                        IntentUtil.sendBroadcast("ACTION_PACK_ORDER_FAIL", "ACTION_PACK_ORDER_KEY", payOrderBean.onReason());
                    }

                } catch (Throwable e) {
                    // Catching Throwable turns parse errors and runtime exceptions alike into
                    // ACTION_PACK_ORDER_FAIL carrying ExceptionUtils.getErrorMessage(e), so the
                    // listener always hears back once the task reaches the try.
                    IntentUtil.sendBroadcast("ACTION_PACK_ORDER_FAIL", "ACTION_PACK_ORDER_KEY", ExceptionUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /** 查询流量包产品信息*/
    public synchronized void queryDataPackage(final String sn, final String lastPkgId) {
        // Only the phone number is read for this request; no password is sent.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String phoneNumber = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
                try {
                    //调用获取流量包产品信息接口
                    String json = ApiClient.getInstance().getDataPackage(sn, phoneNumber, lastPkgId);
                    AppLogger.getInstance().info("datapackage callback :" + json);

                    if (TextUtils.isEmpty(json)) {
                        IntentUtil.sendBroadcast("ACTION_DATA_PACKAGE_FAIL", "KEY_DATA_PACKAGE", AppInfo.getAppContext().getString(R.string.error_request_empty));
                        return;
                    }
                    // 解析
                    AppUtils.saveStringToFile("data_package_temp_file.txt", json);
                    // The raw reply has already been written to data_package_temp_file.txt, so the
                    // file holds it even when the code is non-zero or parsing then throws.
                    DataPackageBean dataPackageBean = JSON.parseObject(json, DataPackageBean.class);
                    if (dataPackageBean.getCode() == 0) {
                        // The success payload is only getDpList(); other fields of the reply are
                        // not passed on.
                        IntentUtil.sendBroadcast("ACTION_DATA_PACKAGE_SUCCESS", "KEY_DATA_PACKAGE", dataPackageBean.getDpList());
                    } else {
                        IntentUtil.sendBroadcast("ACTION_DATA_PACKAGE_FAIL", "KEY_DATA_PACKAGE", dataPackageBean.onReason());
                    }

                } catch (Throwable e) {
                    IntentUtil.sendBroadcast("ACTION_DATA_PACKAGE_FAIL", "KEY_DATA_PACKAGE", ExceptionUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /** 绑定设备*/
    public synchronized void bindDevice(final String sn, final String devicePassword) {
        // Binding sends the stored login together with the device serial and device password given
        // by the caller.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String phoneNumber = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
                String password = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.passwordKey, "");
                try {
                    //绑定设备接口调用
                    String json = ApiClient.getInstance().bindDevice(phoneNumber, password, sn, devicePassword);
                    AppLogger.getInstance().info("bind device callback :" + json);

                    if (TextUtils.isEmpty(json)) {
                        IntentUtil.sendBroadcast("ACTION_BIND_DEVICE_FAIL", "KEY_BIND_DEVICE", AppInfo.getAppContext().getString(R.string.error_request_empty));
                        return;
                    }
                    // 解析
                    BindDeviceBean bindDeviceBean = JSON.parseObject(json, BindDeviceBean.class);
                    if (bindDeviceBean.getCode() == 0) {
                        // Success carries the sn the caller passed, not a value from the reply, so
                        // the receiver can tell which device was bound.
                        IntentUtil.sendBroadcast("ACTION_BIND_DEVICE_SUCCESS", "KEY_BIND_DEVICE", sn);
                    } else {
                        IntentUtil.sendBroadcast("ACTION_BIND_DEVICE_FAIL", "KEY_BIND_DEVICE", bindDeviceBean.onReason());
                    }

                } catch (Throwable e) {
                    IntentUtil.sendBroadcast("ACTION_BIND_DEVICE_FAIL", "KEY_BIND_DEVICE", ExceptionUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /** 解绑设备*/
    public synchronized void unbindDevice(final String sn, final String devicePassword) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String phoneNumber = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
                String password = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.passwordKey, "");
                try {
                    // 解绑设备
                    String json = ApiClient.getInstance().unbindDevice(phoneNumber, password, sn, devicePassword);

                    AppLogger.getInstance().info("unbind device callback :" + json);

                    if (TextUtils.isEmpty(json)) {
                        IntentUtil.sendBroadcast("ACTION_UNBIND_DEVICE_FAIL", "KEY_UNBIND_DEVICE", AppInfo.getAppContext().getString(R.string.error_request_empty));
                        return;
                    }
                    // 解析
                    BindDeviceBean bindDeviceBean = JSON.parseObject(json, BindDeviceBean.class);
                    // The unbind reply is parsed with the same BindDeviceBean as binding, and its
                    // success is sent with sendAction with no payload, unlike bind success which
                    // carries the sn.
                    if (bindDeviceBean.getCode() == 0) {
                        IntentUtil.sendAction("ACTION_UNBIND_DEVICE_SUCCESS");
                    } else {
                        IntentUtil.sendBroadcast("ACTION_UNBIND_DEVICE_FAIL", "KEY_UNBIND_DEVICE", bindDeviceBean.onReason());
                    }

                } catch (Throwable e) {
                    IntentUtil.sendBroadcast("ACTION_UNBIND_DEVICE_FAIL", "KEY_UNBIND_DEVICE", ExceptionUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /** 查询设备或app的新版本*/
    public synchronized void checkAppVersion(final String type, final String vid) {
        // No stored credentials are used; type and vid go to the server exactly as given.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 调用获取版本信息接口
                    String json = ApiClient.getInstance().getAppVersion(type, vid);
                    AppLogger.getInstance().info("app version callback :" + json);

                    if (TextUtils.isEmpty(json)) {
                        IntentUtil.sendBroadcast("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION", AppInfo.getAppContext().getString(R.string.error_request_empty));
                        return;
                    }
                    // 解析
                    UrlBean urlBean = JSON.parseObject(json, UrlBean.class);
                    // On code 0 the success action depends on type: device, app or hotfix version,
                    // each carrying the whole UrlBean under KEY_APP_VERSION. Only the device
                    // result is also stored in PrefsStore, before its broadcast, so it can be read
                    // later without a receiver.
                    if (urlBean.getCode() == 0) {
                        // type is dereferenced here, so a null type ends up in the catch and goes out as
                        // ACTION_APP_VERSION_FAIL.
                        if (type.equals(AppEnums.VersionType.VERSION_DEVICE.toString())) {
                            // 设备版本
                            PrefsStore.putObject("title_device_version_info", "key_device_version_info", urlBean);
                            IntentUtil.sendBroadcast("ACTION_APP_VERSION_DEVICE", "KEY_APP_VERSION", urlBean);
                        } else if (type.equals(AppEnums.VersionType.VERSION_UUWIFIDATA.toString())) {
                            // app版本
                            IntentUtil.sendBroadcast("ACTION_APP_VERSION_APP", "KEY_APP_VERSION", urlBean);
                        } else if (type.equals(AppEnums.VersionType.VERSION_ANDFIX.toString())) {
                            // Andfix 热修复版本
                            IntentUtil.sendBroadcast("ACTION_APP_VERSION_ANDFIX", "KEY_APP_VERSION", urlBean);
                        } else {
                            // An unrecognized type is only logged; no broadcast goes out, so a
                            // waiting listener gets neither a success nor a failure action.
                            AppLogger.getInstance().error("app version error type");
                        }

                    } else {
                        IntentUtil.sendBroadcast("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION", urlBean.onReason());
                    }

                } catch (Throwable throwable) {
                    IntentUtil.sendBroadcast("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION", ExceptionUtils.getErrorMessage(throwable));
                    throwable.printStackTrace();
                }
            }
        });
    }

    /** 查询账户信息*/
    public synchronized void getAccountInfo(final String objs) {
        // Both failure paths after parsing use ACTION_ACCOUNT_INFO_FAIL with the extra key
        // ACTION_ACCOUNT_INFO_KEY_FAIL, which receivers must read instead of a plain KEY-style
        // name.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String phoneNumber = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
                String password = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.passwordKey, "");
                try {
                    // 调用账户信息查询接口
                    String json = ApiClient.getInstance().queryAccount(phoneNumber, password, objs);

                    AppLogger.getInstance().info("get account info callback -> " + json);
                    if (TextUtils.isEmpty(json)) {

                        IntentUtil.sendBroadcast("ACTION_ACCOUNT_INFO_FAIL", "ACTION_ACCOUNT_INFO_KEY_FAIL", AppInfo.getAppContext().getString(R.string.error_request_empty));
                        return;
                    }
                    // 解析
                    UserAccountInfoBean userAccountInfoBean = JSON.parseObject(json, UserAccountInfoBean.class);
                    if (userAccountInfoBean.getCode() == 0) {
                        // The map holds only the parts present in the reply, so receivers must
                        // check each key before use; absent parts are left out rather than stored
                        // as null.
                        Map<String, Object> map = new HashMap<String, Object>();

                        // The month and day package entries are added together or not at all:
                        // pkgInfos, its getD() value and rentList must all be non-null. For
                        // example, a reply with pkgInfos and getD() set but no rentList adds
                        // neither key.
                        if (userAccountInfoBean.getPkgInfos() != null) {
                            if (userAccountInfoBean.getPkgInfos().getD() != null) {
                                if (userAccountInfoBean.getRentList() != null) {
                                    map.put("ACTION_ACCOUNT_INFO_KEY_MONTH_PKG", userAccountInfoBean.getPkgInfos().getD());
                                    map.put("ACTION_ACCOUNT_INFO_KEY_DAY_PKG", userAccountInfoBean.getRentList());
                                }
                            }

                        }
                        if (userAccountInfoBean.getActInfo() != null) {
                            map.put("ACTION_ACCOUNT_INFO_KEY_ACT", userAccountInfoBean.getActInfo());
                        }
                        if (userAccountInfoBean.getDevInfos() != null) {
                            map.put("ACTION_ACCOUNT_INFO_KEY_DEV", userAccountInfoBean.getDevInfos());
                        }
                        // Success is one map broadcast, sent even when none of the parts above
                        // were present and the map is empty.
                        IntentUtil.sendMapBroadcast("ACTION_ACCOUNT_INFO_SUCCESS", map);
                    } else {
                        String msg = userAccountInfoBean.onReason();
                        Intent intent = new Intent("ACTION_ACCOUNT_INFO_FAIL");
                        intent.putExtra("ACTION_ACCOUNT_INFO_KEY_FAIL", msg);
                        // The failure Intent is built here and sent straight through the app
                        // context's LocalBroadcastManager rather than through IntentUtil, so only
                        // receivers registered with that local manager get it.
                        LocalBroadcastManager.getInstance(AppInfo.getAppContext()).sendBroadcast(intent);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // After printing the trace, the catch sends ExceptionUtils.getErrorMessage(e)
                    // under the same action and key as the server-failure branch, so receivers
                    // cannot tell the two apart by action.
                    String stackTrace = ExceptionUtils.getErrorMessage(e);
                    Intent intent = new Intent("ACTION_ACCOUNT_INFO_FAIL");
                    intent.putExtra("ACTION_ACCOUNT_INFO_KEY_FAIL", stackTrace);
                    LocalBroadcastManager.getInstance(AppInfo.getAppContext()).sendBroadcast(intent);
                }


            }
        });
    }

    /** 查询已购买流量包*/
    public synchronized void getMyDataPackage(final String devSn, final String devicePassword) {

        // Besides the stored login, the device serial and device password are passed through
        // unchanged.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String phoneNumber = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
                String password = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.passwordKey, "");
                try {
                    //调用已购流量包信息查询接口
                    String json = ApiClient.getInstance().getMyDataPackage(phoneNumber, password, devSn, devicePassword);
                    AppLogger.getInstance().info("get my data package callback :" + json);

                    if (TextUtils.isEmpty(json)) {
                        IntentUtil.sendBroadcast("ACTION_MY_DATA_PACKAGE_FAIL", "KEY_MY_DATA_PACKAGE", AppInfo.getAppContext().getString(R.string.error_request_empty));
                        return;
                    }
                    // 解析
                    MyDataPackageBean myDataPackageBean = JSON.parseObject(json, MyDataPackageBean.class);
                    if (myDataPackageBean.getCode() == 0) {
                        // Success carries getPkgInfoList() from the reply under
                        // KEY_MY_DATA_PACKAGE; the failure path reuses that key for its message
                        // string.
                        IntentUtil.sendBroadcast("ACTION_MY_DATA_PACKAGE_SUCCESS", "KEY_MY_DATA_PACKAGE", myDataPackageBean.getPkgInfoList());
                    } else {
                        IntentUtil.sendBroadcast("ACTION_MY_DATA_PACKAGE_FAIL", "KEY_MY_DATA_PACKAGE", myDataPackageBean.onReason());
                    }

                } catch (Throwable e) {
                    IntentUtil.sendBroadcast("ACTION_MY_DATA_PACKAGE_FAIL", "KEY_MY_DATA_PACKAGE", ExceptionUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /** 拉取公告信息，首条公告有效时缓存到文件。*/
    public synchronized void getAnnouncement() {
        // Announcements are fetched with the stored login; the result is broadcast and, when
        // valid, the raw reply is also cached to a file.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String phoneNumber = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
                String password = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.passwordKey, "");
                try {
                    //调用获取所有公告信息接口
                    String json = ApiClient.getInstance().getAnnouncement(phoneNumber, password, "", "", 0);
                    AppLogger.getInstance().info("get announcement callback :" + json);

                    if (TextUtils.isEmpty(json)) {
                        IntentUtil.sendBroadcast("ACTION_GET_ANNOUNCEMENT_FAIL", "KEY_GET_ANNOUNCEMENT", AppInfo.getAppContext().getString(R.string.error_request_empty));
                        return;
                    }
                    // 解析json
                    AnnouncementBean announcementBean = JSON.parseObject(json, AnnouncementBean.class);
                    if (announcementBean.getCode() == 0) {
                        // The list is broadcast before the cache step, so receivers get it whether
                        // or not it is saved, and even when it is null.
                        IntentUtil.sendBroadcast("ACTION_GET_ANNOUNCEMENT_SUCCESS", "KEY_GET_ANNOUNCEMENT", announcementBean.getMsgList());
                        // The reply is cached only when the list is non-null, non-empty and its
                        // first entry has msgId above 0; for example, a list whose first msgId is
                        // 0 is broadcast but not written to announcement_temp_file.
                        if (announcementBean.getMsgList() != null && announcementBean.getMsgList().size() > 0
                                && announcementBean.getMsgList().get(0).getMsgId() > 0) {
                            AppUtils.saveStringToFile("announcement_temp_file", json);
                        }
                    } else {
                        IntentUtil.sendBroadcast("ACTION_GET_ANNOUNCEMENT_FAIL", "KEY_GET_ANNOUNCEMENT", announcementBean.onReason());
                    }

                } catch (Throwable e) {
                    // Any Throwable, including one from the cache write after a success broadcast,
                    // ends here as ACTION_GET_ANNOUNCEMENT_FAIL, so a listener may receive both
                    // actions for one call.
                    IntentUtil.sendBroadcast("ACTION_GET_ANNOUNCEMENT_FAIL", "KEY_GET_ANNOUNCEMENT", ExceptionUtils.getErrorMessage(e));
                    e.printStackTrace();
                }

            }
        });

    }
}
