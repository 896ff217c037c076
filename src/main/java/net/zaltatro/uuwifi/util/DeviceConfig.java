/*
 * Gathers device and app facts: locale, chosen language code, version of the package named in
 * AppConstants, OS, maker, Wi-Fi gateway address and mobile operator name. Each method queries the
 * platform afresh and keeps nothing.
 */
package net.zaltatro.uuwifi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import net.zaltatro.app.util.AppInfo;
import net.zaltatro.uuwifi.AppConstants;

public class DeviceConfig {

    public static String getLocale() {
        // Locale.toString marks a script with "#", as in "zh_CN_#Hans", which becomes
        // "zh_CN_Hans".
        return Locale.getDefault().toString().replace("#", "");

    }

    public static String getLanguageCode() {
        String code = "";
        // An unset key reads as "default"; it and any unknown value give "zh_CN".
        switch (SharedPrefs.getString(AppInfo.getAppContext(), "setting_language", "default")) {
            case "zh":
                code = "zh_CN";
                break;
            case "tw":
                code = "zh_TW";
                break;
            case "en":
                code = "en_US";
                break;
            default:
                code = "zh_CN";
                break;
        }
        return code;
    }

    public static String getAppVersion(Context context) {
        String versionName = "";

        try {
            // Queries the package named in AppConstants, not necessarily the context's own; a
            // failed lookup or a missing version name leaves "".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(AppConstants.appPackageName, 0);
            versionName = packageInfo.versionName;

            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return versionName;
    }

    public static String getOsType() {
        // No space is added, e.g. "Android9".
        return "Android" + Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getGatewayIp() {
        WifiManager wifiManager = (WifiManager) AppInfo.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // DhcpInfo.gateway holds the first octet in its low byte, the order IpAddressFormatter
        // expects; null is returned when there is no Wi-Fi service.
        return wifiManager != null ? IpAddressFormatter.formatIp(wifiManager.getDhcpInfo().gateway) : null;
    }

    /**
     * 获取运营商名字
     *
     * @param context
     * @return
     */
    public static String getOperatorName(Context context) {
        //获取TelephonyManager
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String providersName = "";
        String IMSI = "";
        // IMSI号前面3位460是国家，紧接着后面2位数字表示移动运营商，00和02是中国移动，01是中国联通，03是中国电信。
        if (android.support.v4.content.ContextCompat.
                checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            // Without the permission the IMSI stays empty; getSubscriberId may also return null,
            // which the check below covers, and unmatched prefixes leave the name empty.
            IMSI = manager.getSubscriberId();
        } else {
            IMSI = "";
        }

        if (IMSI != null) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                providersName = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                providersName = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                providersName = "中国电信";
            }


        }


        return providersName;
    }
}
