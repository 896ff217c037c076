/*
 * Static network queries through the connectivity and Wi-Fi system services, each fetched from the
 * application context on every call. The connectivity checks share getActiveNetworkInfo, where a
 * missing manager or no active network both give null and so read as not connected. The Wi-Fi
 * getters turn a missing manager or connection info into an empty string, except getGatewayIp,
 * which returns null. ping only repeats isAvailable.
 */
package net.zaltatro.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class NetworkUtil {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) AppInfo.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null for a missing manager or no active network.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    private static WifiManager getWifiManager() {
        // Taken from the application context.
        return (WifiManager) AppInfo.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // Only Wi-Fi counts: a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Mobile network type name such as "LTE", or "0" when it is unknown.
     */
    public static String getNetType() {
        NetworkInfo info = getActiveNetworkInfo();
        // No network, a non-mobile network and an empty subtype name all return "0".
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || TextUtils.isEmpty(info.getSubtypeName())) {
            return "0";
        }
        return info.getSubtypeName();
    }

    public static String getWifiSsid() {
        WifiManager wifiManager = getWifiManager();
        WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        String ssid = info != null ? info.getSSID() : null;
        // getSSID wraps a UTF-8 name in double quotes, so they are stripped; no manager or info
        // gives "".
        return ssid != null ? ssid.replace("\"", "") : "";
    }

    public static String getMacAddress() {
        WifiManager wifiManager = getWifiManager();
        WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        String mac = info != null ? info.getMacAddress() : null;
        // Empty string when the manager or connection info is missing.
        return mac != null ? mac : "";
    }

    /**
     * The Wi-Fi DHCP gateway, low byte first, e.g. "192.168.0.1"; null without a WifiManager.
     */
    public static String getGatewayIp() {
        WifiManager wifiManager = getWifiManager();
        // No connection check is made here, so the value is read even when Wi-Fi is not connected.
        return wifiManager != null ? NumberUtils.formatIp(wifiManager.getDhcpInfo().gateway) : null;
    }

    /**
     * Internet reachability as the connectivity service reports it; sends no packets.
     */
    public static boolean ping() {
        return isAvailable();
    }
}
