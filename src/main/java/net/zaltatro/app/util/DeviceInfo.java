/*
 * Gathers device identity and OS build properties into a string map, formats the default locale
 * name, and reads the platform's list of app-op name strings by reflection.
 * PermissionHelper.isOpAllowed calls getAppOpsNames on every check to decide whether an op string
 * is one the platform knows. No method keeps state between calls.
 */
package net.zaltatro.app.util;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceInfo {

    public static final String TAG = DeviceInfo.class.getSimpleName();


    /**
     * 获取设备详细信息
     *
     */
    public static Map<String, String> getDeviceInfo() {
        // The map is a HashMap, so keys come back in no fixed order; every value is a String, with
        // numbers and arrays turned into text before they go in.
        Map<String, String> mapInfo = new HashMap<String, String>();
        mapInfo.put("IMEI", NetworkUtil.getMacAddress());
        // Build fields
        mapInfo.put("Build_ID", Build.ID);
        mapInfo.put("Build_DISPLAY", Build.DISPLAY);
        mapInfo.put("Build_PRODUCT", Build.PRODUCT);
        mapInfo.put("Build_DEVICE", Build.DEVICE);
        mapInfo.put("Build_BOARD", Build.BOARD);
        mapInfo.put("Build_MANUFACTURER", Build.MANUFACTURER);
        mapInfo.put("Build_BRAND", Build.BRAND);
        mapInfo.put("Build_MODEL", Build.MODEL);
        mapInfo.put("Build_BOOTLOADER", Build.BOOTLOADER);
        mapInfo.put("Build_HARDWARE", Build.HARDWARE);
        mapInfo.put("Build_SERIAL", Build.SERIAL);
        mapInfo.put("Build_HOST", Build.HOST);
        mapInfo.put("Build_USER", Build.USER);
        // Build.TIME is milliseconds since the epoch, stored as its decimal text.
        mapInfo.put("Build_TIME", String.valueOf(Build.TIME));
        mapInfo.put("Build_FINGERPRINT", Build.FINGERPRINT);

        // Before API 21 the three ABI keys are left out of the map entirely rather than stored as
        // null; Arrays.toString renders each array as "[a, b]".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mapInfo.put("Build_SUPPORTED_ABIS", Arrays.toString(Build.SUPPORTED_ABIS));
            mapInfo.put("Build_SUPPORTED_32_BIT_ABIS", Arrays.toString(Build.SUPPORTED_32_BIT_ABIS));
            mapInfo.put("Build_SUPPORTED_64_BIT_ABIS", Arrays.toString(Build.SUPPORTED_64_BIT_ABIS));
        }

        // android.os.Build.VERSION fields
        mapInfo.put("Build_VERSION_INCREMENTAL", Build.VERSION.INCREMENTAL);
        mapInfo.put("Build_VERSION_RELEASE", Build.VERSION.RELEASE);
        mapInfo.put("Build_VERSION_SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
        mapInfo.put("Build_VERSION_CODENAME", String.valueOf(Build.VERSION.CODENAME));

        // Likewise, the base OS and security patch keys exist only on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mapInfo.put("Build_VERSION_BASE_OS", Build.VERSION.BASE_OS);
            mapInfo.put("Build_VERSION_SECURITY_PATCH", Build.VERSION.SECURITY_PATCH);
        }

        return mapInfo;
    }


    public static String getLocaleName() {
        // Locale.toString puts "#" before a script or extension part, so a locale like zh-Hans-CN
        // prints as zh_CN_#Hans and comes back here as zh_CN_Hans.
        return Locale.getDefault().toString().replace("#", "");
    }

    /**
     * all valid AppOps Op String like 'android:xxx'.
     * refer to AppOpsManager.sOpToString
     */
    public static String[] getAppOpsNames() {
        // Stays null if the class or field is missing or access is refused, so callers must handle
        // a null array; other exceptions from the reflection calls are not caught here.
        String[] ops = null;
        try {
            Class<?> clazz = Class.forName("android.app.AppOpsManager");
            Field field = clazz.getDeclaredField("sOpToString");
            field.setAccessible(true);
            // The field is static, so the object passed to get is ignored.
            ops = (String[]) field.get(clazz);
            if (AppInfo.isDebug()) {
                Log.d(TAG, "AppOpsManager sOpToString -> " + Arrays.toString(ops));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return ops;
    }

}
