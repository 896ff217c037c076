/*
 * Runs the account flows against the server as background tasks, each calling one ApiClient
 * method, parsing the JSON reply with fastjson and reporting the result as an IntentUtil
 * broadcast. Every task has the same shape. An empty reply, a non-success code or any thrown
 * Throwable becomes a *_FAIL broadcast carrying a message, and success sends a *_SUCCESS action,
 * in some flows with the parsed bean attached. A successful login writes the shared state: the
 * login flag, the LoginBean, and the phone number, password and country code in PrefsStore.
 * changePassword and logout later read the phone number and password back from there, and logout,
 * or a login rejected with code 122, clears the stored login state again.
 */
package net.zaltatro.uuwifi.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.ExceptionUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.TaskExecutor;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.uuwifi.ApiClient;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.LoginBean;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifidata.R;

/**
 * Holds no fields. Each method is synchronized, but the monitor is held only while the Runnable is
 * handed to TaskExecutor; the run body, where the request happens, is not synchronized on this
 * object.
 */
public class AccountController {

    /**
     * Returns nothing to the caller, who must listen for ACTION_LOGIN_SUCCESS or ACTION_LOGIN_FAIL
     * with extra key KEY_ACTION_LOGIN. countryCode is not sent to the server; it is only stored
     * after a successful login.
     */
    public synchronized void login(String phoneNumber, String password, String countryCode) {
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String data = ApiClient.getInstance().loginSession(phoneNumber, password);
                    AppLogger.getInstance().info("--> login app callback:" + data);
                    // A null or empty reply is reported as a request failure before any parsing,
                    // so parseObject never sees it.
                    if (TextUtils.isEmpty(data)) {
                        //request error
                        IntentUtil.sendBroadcast("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                                AppInfo.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        // A reply fastjson cannot parse throws here and ends up in the catch block
                        // as a fail broadcast.
                        LoginBean bean = JSON.parseObject(data, LoginBean.class);
                        if (bean.getCode() == 0) {
                            //success
                            bean.setPhonenumber(phoneNumber);
                            bean.setPassword(password);
                            // The flag, bean and cached credentials are all written before the
                            // success broadcast goes out, so a receiver reacting to it finds the
                            // stored state already in place.
                            PrefsStore.setInt("is_login", 1);
                            PrefsStore.putObject("title_login_info", "key_login_info", bean);
                            //保存账号
                            PrefsStore.putString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, phoneNumber);
                            PrefsStore.putString("cachevalue", AppConstants.AccountKeys.passwordKey, password);
                            PrefsStore.putString("cachevalue", AppConstants.AccountKeys.countryCodeKey, countryCode);
                            IntentUtil.sendBroadcast("ACTION_LOGIN_SUCCESS", "KEY_ACTION_LOGIN", bean);
                        } else {
                            //fail
                            IntentUtil.sendBroadcast("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN", bean.onReason());
                            // The fail broadcast above has already been sent before this cleanup
                            // runs. Code 122 also resets the login flag to 0, nulls the login,
                            // account and package info, sets the SharedPrefs phone and password to
                            // null and sets the country code to "-1".
                            if (bean.getCode() == 122) {
                                // code 122: clear the stored login state
                                PrefsStore.setInt("is_login", 0);
                                PrefsStore.putObject("title_login_info", "key_login_info", null);
                                PrefsStore.putObject("title_account_info", "key_account_info", null);
                                //clear package data
                                PrefsStore.putObject("title_account_pack_info", "key_account_pack_info", null);
                                //clear share pres
                                SharedPrefs.putString(AppInfo.getAppContext(), AppConstants.AccountKeys.phoneNumberKey, null);
                                SharedPrefs.putString(AppInfo.getAppContext(), AppConstants.AccountKeys.passwordKey, null);
                                SharedPrefs.putString(AppInfo.getAppContext(), AppConstants.AccountKeys.countryCodeKey, "-1");
                            }
                        }
                    }
                } catch (Throwable e) {
                    IntentUtil.sendBroadcast("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN", ExceptionUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * countryCode is an int here but a String in login.
     */
    public synchronized void register(int countryCode, String phoneNumber) {
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String data = ApiClient.getInstance().registerUser(countryCode, phoneNumber);
                    AppLogger.getInstance().info("user register callback :" + data);
                    if (TextUtils.isEmpty(data)) {
                        AppLogger.getInstance().error("user register callback is empty");
                        IntentUtil.sendBroadcast("ACTION_REGISTER_APP_FAIL", "KEY_REGISTER_APP",
                                AppInfo.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        CommonBean bean = JSON.parseObject(data, CommonBean.class);
                        // Three codes count as success: 0, 130020 and 130014. Any of them sends
                        // the bare ACTION_REGISTER_APP_SUCCESS action with no payload, and every
                        // other code broadcasts the bean's reason.
                        if (bean.getCode() == 0 || bean.getCode() == 130020 || bean.getCode() == 130014) {
                            //success
                            IntentUtil.sendAction("ACTION_REGISTER_APP_SUCCESS");
                        } else {
                            //fail,提示不同错误原因
                            String reason = bean.onReason();
                            IntentUtil.sendBroadcast("ACTION_REGISTER_APP_FAIL", "KEY_REGISTER_APP", reason);
                            AppLogger.getInstance().error("user register error reason:" + reason);
                        }
                    }
                } catch (Throwable e) {
                    IntentUtil.sendBroadcast("ACTION_REGISTER_APP_FAIL", "KEY_REGISTER_APP", ExceptionUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the phone number and the code the user entered. Only code 0 counts as success, which
     * sends ACTION_VERIFY_APP_SUCCESS with no payload.
     */
    public synchronized void verifyUser(String phoneNumber, String verifiedCode) {
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String data = ApiClient.getInstance().verifyUser(phoneNumber, verifiedCode);
                    AppLogger.getInstance().info("user verify callback :" + data);
                    if (TextUtils.isEmpty(data)) {
                        AppLogger.getInstance().error("user verify callback is empty");
                        IntentUtil.sendBroadcast("ACTION_VERIFY_APP_FAIL", "KEY_VERIFY_APP",
                                AppInfo.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        CommonBean bean = JSON.parseObject(data, CommonBean.class);
                        if (bean.getCode() == 0) {
                            //success
                            IntentUtil.sendAction("ACTION_VERIFY_APP_SUCCESS");
                        } else {
                            //fail,提示不同错误原因
                            String reason = bean.onReason();
                            IntentUtil.sendBroadcast("ACTION_VERIFY_APP_FAIL", "KEY_VERIFY_APP", reason);
                            AppLogger.getInstance().error("user verify reason:" + reason);
                        }
                    }
                } catch (Throwable e) {
                    IntentUtil.sendBroadcast("ACTION_VERIFY_APP_FAIL", "KEY_VERIFY_APP", ExceptionUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports through ACTION_VERIFY_AGAIN_* actions under KEY_VERIFY_AGAIN, so receivers must
     * listen for those names to get this result. Only the phone number is sent.
     */
    public synchronized void resetPassword(String phoneNumber) {
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String data = ApiClient.getInstance().resetUser(phoneNumber);
                    AppLogger.getInstance().info("user reset callback :" + data);
                    if (TextUtils.isEmpty(data)) {
                        AppLogger.getInstance().error("user verify callback is empty");
                        IntentUtil.sendBroadcast("ACTION_VERIFY_AGAIN_FAIL", "KEY_VERIFY_AGAIN",
                                AppInfo.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        CommonBean bean = JSON.parseObject(data, CommonBean.class);
                        if (bean.getCode() == 0) {
                            //success
                            IntentUtil.sendAction("ACTION_VERIFY_AGAIN_SUCCESS");
                        } else {
                            //fail,提示不同错误原因
                            String reason = bean.onReason();
                            IntentUtil.sendBroadcast("ACTION_VERIFY_AGAIN_FAIL", "KEY_VERIFY_AGAIN", reason);
                            AppLogger.getInstance().error("user verify again reason:" + reason);
                        }
                    }
                } catch (Throwable e) {
                    IntentUtil.sendBroadcast("ACTION_VERIFY_AGAIN_FAIL", "KEY_VERIFY_AGAIN", ExceptionUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes no input and reports through ACTION_CREATE_APP_* actions under KEY_CREATE_APP.
     */
    public synchronized void createApp() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //create account
                    String data = ApiClient.getInstance().initApp();
                    AppLogger.getInstance().info("create app callback :" + data);
                    if (TextUtils.isEmpty(data)) {
                        AppLogger.getInstance().error("create app callback is empty");
                        IntentUtil.sendBroadcast("ACTION_CREATE_APP_FAIL", "KEY_CREATE_APP",
                                AppInfo.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        // The reply is parsed as a LoginBean, but only its code and reason are
                        // used.
                        LoginBean bean = JSON.parseObject(data, LoginBean.class);
                        // Code 130010 is accepted alongside 0. In both cases is_first_create is
                        // set to 1 in SharedPrefs before the success action is sent.
                        if (bean.getCode() == 0 || bean.getCode() == 130010) {
                            //success
                            SharedPrefs.putInt(AppInfo.getAppContext(), "is_first_create", 1);
                            IntentUtil.sendAction("ACTION_CREATE_APP_SUCCESS");
                        } else {
                            //fail,提示不同错误原因
                            String reason = bean.onReason();
                            IntentUtil.sendBroadcast("ACTION_CREATE_APP_FAIL", "KEY_CREATE_APP", reason);
                            AppLogger.getInstance().error("create app error reason:" + reason);
                        }
                    }
                } catch (Throwable e) {
                    IntentUtil.sendBroadcast("ACTION_CREATE_APP_FAIL", "KEY_CREATE_APP", ExceptionUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the cached phone number and password from login together with the old and new
     * passwords. The success action carries no payload.
     */
    public synchronized void changePassword(String oldPassword, String newPassword) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The cached values are read on the worker thread before the try block. If login
                // never stored them, both fall back to empty strings and are still sent.
                String phoneNumber = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
                String password = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.passwordKey, "");
                try {
                    String data = ApiClient.getInstance().alterAccount(phoneNumber, password, oldPassword, newPassword);
                    AppLogger.getInstance().info("alter account pwd callback :" + data);
                    if (TextUtils.isEmpty(data)) {
                        AppLogger.getInstance().error("alter account pwd callback is empty");
                        IntentUtil.sendBroadcast("ACTION_ALTER_PWD_FAIL", "KEY_ALTER_PWD",
                                AppInfo.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        CommonBean bean = JSON.parseObject(data, CommonBean.class);
                        if (bean.getCode() == 0) {
                            //success
                            IntentUtil.sendAction("ACTION_ALTER_PWD_SUCCESS");
                        } else {
                            //fail,提示不同错误原因
                            String reason = bean.onReason();
                            IntentUtil.sendBroadcast("ACTION_ALTER_PWD_FAIL", "KEY_ALTER_PWD", reason);
                            AppLogger.getInstance().error("create app error reason:" + reason);
                        }
                    }
                } catch (Throwable e) {
                    // Unlike login, register, verifyUser, resetPassword and createApp, any
                    // Throwable here reports the fixed error_request_network string rather than
                    // the exception's own message.
                    IntentUtil.sendBroadcast("ACTION_ALTER_PWD_FAIL", "KEY_ALTER_PWD",
                            AppInfo.getAppContext().getString(R.string.error_request_network));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the credentials cached by login, in the same way as changePassword. Any non-zero code
     * broadcasts the reason and leaves all stored state untouched.
     */
    public synchronized void logout() {
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                String phoneNumber = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.phoneNumberKey, "");
                String password = PrefsStore.getString("cachevalue", AppConstants.AccountKeys.passwordKey, "");
                try {
                    String data = ApiClient.getInstance().logoutSession(phoneNumber, password);
                    AppLogger.getInstance().info("logout app callback :" + data);
                    if (TextUtils.isEmpty(data)) {
                        //request error
                        IntentUtil.sendBroadcast("ACTION_LOGOUT_FAIL", "KEY_ACTION_LOGOUT",
                                AppInfo.getAppContext().getString(R.string.error_request_empty));
                    } else {
                        LoginBean bean = JSON.parseObject(data, LoginBean.class);
                        if (bean.getCode() == 0) {
                            //success
                            PrefsStore.setInt("is_login", 0);
                            PrefsStore.putObject("title_login_info", "key_login_info", null);
                            PrefsStore.putObject("title_account_info", "key_account_info", null);
                            //clear package data
                            PrefsStore.putObject("title_account_pack_info", "key_account_pack_info", null);
                            PrefsStore.putObject("title_account_day_pack_info", "key_account_day_pack_info", null);
                            //clear share pres
                            SharedPrefs.putString(AppInfo.getAppContext(), AppConstants.AccountKeys.phoneNumberKey, null);
                            SharedPrefs.putString(AppInfo.getAppContext(), AppConstants.AccountKeys.passwordKey, null);
                            SharedPrefs.putString(AppInfo.getAppContext(), AppConstants.AccountKeys.countryCodeKey, "-1");
                            IntentUtil.sendBroadcast("ACTION_LOGOUT_SUCCESS", "KEY_ACTION_LOGOUT", bean);
                        } else {
                            //fail
                            IntentUtil.sendBroadcast("ACTION_LOGOUT_FAIL", "KEY_ACTION_LOGOUT", bean.onReason());
                        }
                    }
                } catch (Throwable e) {
                    // Any Throwable, including a parse failure, reports the fixed network-error
                    // string instead of the exception message.
                    IntentUtil.sendBroadcast("ACTION_LOGOUT_FAIL", "KEY_ACTION_LOGOUT",
                            AppInfo.getAppContext().getString(R.string.error_request_network));
                    e.printStackTrace();
                }
            }
        });
    }

}
