/*
 * Static helpers shared across the app. They cover fixed service endpoints and an app id, and
 * login and user-type checks read from the preference store. They also build styled text, spacer
 * views and query URLs, and supply device identity values: push token, device id, brand name and
 * MAC. A last group maps server error codes to localized strings. The only state held here is vid,
 * kept in memory; the login, token and MAC helpers read the preference stores on every call, so
 * they reflect whatever was last saved.
 */
package net.zaltatro.uuwifi;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Map;

import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.NetworkUtil;
import net.zaltatro.app.util.PrefsStore;
import net.zaltatro.app.util.ScreenUtils;
import net.zaltatro.uuwifi.bean.LoginBean;
import net.zaltatro.uuwifi.util.MacAddressGenerator;
import net.zaltatro.uuwifi.util.SharedPrefs;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifidata.R;

public final class AppConfig {
    /**
     * Null until setVid is called; held only in memory, so it is lost when the process ends.
     */
    private static String vid;
    public static String getAppId() {
        return "UUWIFIDATA01";
    }
    public static String getFeedbackUrl() {
       return "http://logger.example:8033/loggerServer/feedback";
    }
    /**
     * Any stored value other than 1, including the default 0 when the key is missing, counts as
     * logged out.
     */
    public static boolean isLoggedIn() {
        // 根据pref 判断是否已经登录
        return PrefsStore.getInt("is_login", 0) == 1;
    }

    public static boolean isVipUser(){
        // The null check covers the case where no login object has been stored.
        LoginBean loginBean = (LoginBean) PrefsStore.getObjectFrom("title_login_info", "key_login_info");
        // Type "1" or "2" counts as VIP; isAdminUser accepts only "2", so every admin is also a
        // VIP.
        if(loginBean!=null
           &&( "1".equals(loginBean.getUserType())||
               "2".equals(loginBean.getUserType()))){
            return true;
        }
        return false;
    }
    public static boolean isAdminUser(){
        LoginBean loginBean = (LoginBean) PrefsStore.getObjectFrom("title_login_info", "key_login_info");
        if(loginBean!=null&&"2".equals(loginBean.getUserType())){
            return true;
        }
        return false;
    }

    /**
     * Adds the days to the current local time and keeps the time of day. A negative count goes
     * back, and month and year ends roll over. Returns epoch milliseconds, so days=0 gives the
     * current instant.
     */
    public static long getDateAfterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }


    /**
     * Ends with '/' so a relative API path can be appended directly.
     */
    public static String getBaseUrl() {
        return "https://cn.service.example:18443/UUWiFiWSv2/v2/";
    }

    public static String getDeviceManageUrl(){

        return "https://cn.service.example/vifiwebmin/index#/vsw/viFiDeviceNew";
    }

    public static String getVifiWebUrl(){
        return "https://cn.service.example/vifiwebmin/index";
    }

    /**
     * Ends with '?', so buildUrl adds its parameters without inserting another one.
     */
    public static String getVifiLoginUrl(){
        return "https://cn.service.example/vifiwebmin/login?";
    }

    /**
     * 设置帮助URL
     */
    public static String getHelpUrl(){
        return "http://m.help.example/wz.php";
    }


    /**
     * 创建彩色部分文字
     *
     * @param text  文本内容
     * @param color 前景色
     * @param size  字体大小
     */
    public static SpannableString createColoredSpan(String text, int color, int size) {
        final SpannableString spannableString = new SpannableString(text);
        // Both spans cover the whole text and are exclusive at each end, so characters inserted at
        // either edge do not take the color or size.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // size is in sp and is converted to pixels, the unit this AbsoluteSizeSpan constructor
        // takes.
        spannableString.setSpan(new AbsoluteSizeSpan(ScreenUtils.spToPx(size)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * 获取推送Token
     */
    public static String getPushToken(String deviceManufacturer) {
        String pushToken;
        // Exact, case-sensitive match, and a null manufacturer throws. Only the second branch
        // reads a different key; every other value reads the first key, and an unset key yields an
        // empty string.
        if (deviceManufacturer.equals("HUAWEI")) {
            pushToken = SharedPrefs.getString(AppInfo.getAppContext(), "hw_push_token", "");
        } else if (deviceManufacturer.equals("Xiaomi")) {
            pushToken = SharedPrefs.getString(AppInfo.getAppContext(), "mi_reg_id", "");
        } else {
            pushToken = SharedPrefs.getString(AppInfo.getAppContext(), "hw_push_token", "");
        }
        return pushToken;
    }


    /**
     * 构建设备前缀
     *
     * @param deviceManufacturer 制造商
     * @param macAddress         mac地址
     */
    public static String buildDeviceId(String deviceManufacturer, String macAddress) {
        String deviceId;
        // Switching on a null string throws NullPointerException. The match is exact and
        // case-sensitive, so a value that differs only in case gets the default prefix: "XX-"
        // followed by the MAC.
        switch (deviceManufacturer) {
            case "Xiaomi":
                deviceId = "MI-" + macAddress;
                break;
            case "HUAWEI":
                deviceId = "HW-" + macAddress;
                break;
            default:
                deviceId = "XX-" + macAddress;
                break;
        }
        return deviceId;
    }


    /**
     * 构建URL
     *
     * @param url    原始URL地址
     * @param params 参数列表
     * @return URL
     */
    public static String buildUrl(String url, Map<String, Object> params) {
        // A null or empty url throws RuntimeException before anything is built.
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException(" path is empty");
        }

        // A '?' is added only when the url has none, so a url that already carries a query keeps
        // it.
        if (!url.contains("?")) {
            url = url + "?";
        }

        // Each entry becomes "&key=value" through string conversion, in the map's iteration order,
        // and a null value is written as "null". params must not be null.
        for (String key : params.keySet()) {
            url = url + "&" + key + "=" + params.get(key);
        }

        // Logs the full URL, parameters included, at debug level.
        AppLogger.getInstance().debug("url -> " + url);
        return url;
    }


    public static void startLoginActivity(Context context) {

        // Starts the login screen from the given context with no extra flags or data.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }


    /**
     * 创建换行背景
     * @param context  上下文
     * @param dp dp
     * @return  view
     */
    public static View createDivider(Context context, float dp) {
        // A LinearLayout used only as a filler view with a background color.
        View spacerView = new LinearLayout(context);
        // Takes the full parent width, with a height of dp converted to whole pixels.
        spacerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(dp)));
        spacerView.setBackgroundResource(R.color.colorBackApp);
        return spacerView;
    }


    public static String getVid() {
        return vid;
    }

    public static void setVid(String vid) {
        AppConfig.vid = vid;
    }

    /**
     * 获取品牌名称
     */
    public static String getBrandName(String manufacturer) {
        String brandName;
        // Checks run in this order with contains, which is case-sensitive, so the first brand
        // whose text appears anywhere in the manufacturer string wins.
        if (manufacturer.contains("Apple")) {
            brandName = "Apple";
        } else if (manufacturer.contains("SAMSUNG")) {
            brandName = "Samsung";
        } else if (manufacturer.contains("HUAWEI")) {
            brandName = "Huawei";
        } else if (manufacturer.contains("Xiaomi")) {
            brandName = "Xiaomi";
        } else if (manufacturer.contains("OPPO")) {
            brandName = "Oppo";
        } else if (manufacturer.contains("vivo")) {
            brandName = "Vivo";
        } else if (manufacturer.contains("MEIZU")) {
            brandName = "Meizu";
        } else if (manufacturer.contains("Gionee")) {
            brandName = "Gionee";
        }else if (manufacturer.contains("OnePlus")) {
            brandName = "OnePlus";
        }else if (manufacturer.contains("Smartisan")) {
            brandName = "Smartisan";
        } else {
            // Unmatched manufacturers get a localized string resource, not the input.
            brandName = AppInfo.getAppContext().getString(R.string.fragment_vifi_gridview_device);
        }
        return brandName;
    }


    /**
     * 获取网络名称
     *
     * @param networkType 类型
     * @return 名称
     */
    public static String getNetworkTypeName(int networkType) {
        String name;
        // 19 (LTE_CA) is matched as a literal int, as TelephonyManager has no public constant for
        // it. Every unlisted value, including NETWORK_TYPE_UNKNOWN, gives "UNKNOWN".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                name = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                name = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                name = "EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                name = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                name = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                name = "EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                name = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                name = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                name = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                name = "HSPAP";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                name = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                name = "IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                name = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                name = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                name = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                name = "GSM";
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                name = "TD_SCDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                name = "IWLAN";
                break;
            case 19:
                name = "LTE_CA";
                break;
            default:
                name = "UNKNOWN";
                break;
        }
        return name;
    }

    /**
     * 获取设备MAC地址
     *
     * @return mac address
     */
    public static String getDeviceMac() {
        // Tries the live MAC first, then the saved one, then a generated one; a generated value is
        // saved so later calls return the same MAC.
        String mac = NetworkUtil.getMacAddress();
        if (TextUtils.isEmpty(mac)) {
            // Falls back to the value saved under the MAC preference key by an earlier call.
            mac = SharedPrefs.getString(AppInfo.getAppContext(), AppConstants.AccountKeys.MAC, "");
        }
        if (TextUtils.isEmpty(mac)) {
            MacAddressGenerator addressGenerator = new MacAddressGenerator();
            mac = addressGenerator.generate();
            // Only a non-empty result is saved; if generation also gives nothing, that empty
            // result is returned and the next call tries again.
            if (!TextUtils.isEmpty(mac)) {
                SharedPrefs.putString(AppInfo.getAppContext(), AppConstants.AccountKeys.MAC, mac);
            }
        }
        return mac;
    }

    /**
     * Extracts the numeric code from a server callback string and looks up its message.
     */
    public static String getErrorMessage(String callbackMessages) {
        String result = "";
        if (TextUtils.isEmpty(callbackMessages)) return result;
        // Expects at least three '_'-separated parts, the second of them an integer. "E_130021_x"
        // splits into three parts, and 130021 maps to the user-not-exist message. Two parts give
        // an empty string, and a non-numeric second part throws NumberFormatException.
        if (callbackMessages.contains("_")) {
            String[] array = callbackMessages.split("_");
            if (array.length > 2) {
                result = getErrorMessageByCode(Integer.parseInt(array[1]));
            }
        }
        return result;
    }

    /**
     * Maps each known server code to its localized message, with codes grouped into account, user,
     * device and order or payment ranges.
     */
    public static String getErrorMessageByCode(int errorCode) {
        String result = "";
        // Any unlisted code, such as 130015, falls through to an empty string.
        switch (errorCode) {
            case 130010:
                result = AppInfo.getAppContext().getString(R.string.code_message_app_exist);
                break;
            case 130011:
                result = AppInfo.getAppContext().getString(R.string.code_message_app_not_exist);
                break;
            case 130012:
                result = AppInfo.getAppContext().getString(R.string.code_message_app_create_fail);
                break;
            case 130013:
                result = AppInfo.getAppContext().getString(R.string.code_message_app_module_not_exist);
                break;
            case 130014:
                result = AppInfo.getAppContext().getString(R.string.code_message_register_frequently);
                break;

            case 130020:
                result = AppInfo.getAppContext().getString(R.string.code_message_app_msg_send);
                break;
            case 130021:
                result = AppInfo.getAppContext().getString(R.string.code_message_user_not_exist);
                break;
            case 130022:
                result = AppInfo.getAppContext().getString(R.string.code_message_country_not_support);
                break;
            case 130024:
                result = AppInfo.getAppContext().getString(R.string.code_message_msg_send_error);
                break;
            case 130025:
                result = AppInfo.getAppContext().getString(R.string.code_message_verify_code_error);
                break;
            case 130026:
                result = AppInfo.getAppContext().getString(R.string.code_message_object_error);
                break;
            case 130027:
                result = AppInfo.getAppContext().getString(R.string.code_message_query_fail);
                break;
            case 130028:
                result = AppInfo.getAppContext().getString(R.string.code_message_auth_fail);
                break;
            case 130029:
                result = AppInfo.getAppContext().getString(R.string.code_message_user_status_abnormal);
                break;
            case 130031:
                result = AppInfo.getAppContext().getString(R.string.code_message_pwd_error);
                break;
            case 130032:
                result = AppInfo.getAppContext().getString(R.string.code_message_new_pwd_simple);
                break;
            case 130033:
                result = AppInfo.getAppContext().getString(R.string.code_message_rent_limit_fail);
                break;
            case 130034:
                result = AppInfo.getAppContext().getString(R.string.code_message_month_limit_fail);
                break;

            case 130051:
                result = AppInfo.getAppContext().getString(R.string.code_message_device_not_exist);
                break;
            case 130052:
                result = AppInfo.getAppContext().getString(R.string.code_message_device_status_abnormal);
                break;
            case 130053:
                result = AppInfo.getAppContext().getString(R.string.code_message_device_auth_fail);
                break;
            case 130054:
                result = AppInfo.getAppContext().getString(R.string.code_message_device_bind_fail);
                break;
            case 130055:
                result = AppInfo.getAppContext().getString(R.string.code_message_unbind_fail);
                break;
            case 130057:
                result = AppInfo.getAppContext().getString(R.string.device_bind_limit);
                break;

            case 130062:
                result = AppInfo.getAppContext().getString(R.string.code_message_order_not_support);
                break;
            case 130063:
                result = AppInfo.getAppContext().getString(R.string.code_message_order_id_not_found);
                break;
            case 130064:
                result = AppInfo.getAppContext().getString(R.string.code_message_order_price_error);
                break;
            case 130065:
                result = AppInfo.getAppContext().getString(R.string.code_message_order_alpay_fail);
                break;
            case 130066:
                result = AppInfo.getAppContext().getString(R.string.code_message_order_wxpay_fail);
                break;
            case 130067:
                result = AppInfo.getAppContext().getString(R.string.code_message_order_actpay_fail);
                break;
            case 130069:
                result = AppInfo.getAppContext().getString(R.string.code_message_share_fail);
                break;
        }
        return result;
    }

}
