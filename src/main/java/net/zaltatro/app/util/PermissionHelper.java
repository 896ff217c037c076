/*
 * Each has*Permission method first asks isOpAllowed whether the matching app-op is blocked and
 * returns false if so. It then checks the manifest permission by one of three routes, chosen by
 * the device SDK and the app's target SDK; hasWifiStatePermission skips the app-op step.
 * isOpAllowed is the shared gate: EnvCheck can switch it off, and it only queries AppOpsManager
 * for op strings found in the list that DeviceInfo.getAppOpsNames reads. requestPermissions only
 * starts the system request; the outcome arrives in the activity's result callback.
 */
package net.zaltatro.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import net.zaltatro.app.env.EnvCheck;
import net.zaltatro.app.log.AppLogger;

import java.util.Arrays;

/**
 * Static helpers that check runtime permissions and app-op modes for the current package, with
 * results read through AppInfo.getAppContext().
 */
public class PermissionHelper {

    // request permissions
    public static void requestPermissions(Activity activity, String[] permissions) {
        // The outcome is delivered to the activity's onRequestPermissionsResult with request code
        // 10; any exception thrown while asking is shown as a short toast instead of propagating.
        try {
            ActivityCompat.requestPermissions(activity, permissions, 10);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastMessage("permission denied");
        }
    }

    public static boolean hasWriteStoragePermission() {
        // An ignored app-op wins over a granted permission, so false is returned before the
        // permission is even looked up.
        if (!isOpAllowed(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        int result;
        // On API 23 and later with a target of 23 or more, the framework check is called directly,
        // and with an older target the support library check is used. Below API 23 the package
        // manager reports the install-time grant for this package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppInfo.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                result = AppInfo.getAppContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                result = ContextCompat.checkSelfPermission(AppInfo.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            result = AppInfo.getAppContext().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, AppInfo.getAppContext().getPackageName());
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadStoragePermission() {
        // 1) check AppOpsManager#OPSTR_READ_EXTERNAL_STORAGE
        if (!isOpAllowed(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE)) {
            return false;
        }

        // 2) for Android 6.0 and above, check runtime permission
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppInfo.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                result = AppInfo.getAppContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                result = ContextCompat.checkSelfPermission(AppInfo.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            result = AppInfo.getAppContext().getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, AppInfo.getAppContext().getPackageName());
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadSmsPermission() {
        if (!isOpAllowed(AppOpsManager.OPSTR_READ_SMS)) {
            return false;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppInfo.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                result = AppInfo.getAppContext().checkSelfPermission(Manifest.permission.READ_SMS);
            } else {
                result = ContextCompat.checkSelfPermission(AppInfo.getAppContext(), Manifest.permission.READ_SMS);
            }
        } else {
            result = AppInfo.getAppContext().getPackageManager().checkPermission(Manifest.permission.READ_SMS, AppInfo.getAppContext().getPackageName());
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadPhoneStatePermission() {
        if (!isOpAllowed(AppOpsManager.OPSTR_READ_PHONE_STATE)) {
            return false;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppInfo.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                result = AppInfo.getAppContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            } else {
                result = ContextCompat.checkSelfPermission(AppInfo.getAppContext(), Manifest.permission.READ_PHONE_STATE);
            }
        } else {
            result = AppInfo.getAppContext().getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, AppInfo.getAppContext().getPackageName());
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWifiStatePermission() {
        // No app-op check here, so the result depends only on the permission grant.
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppInfo.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                result = AppInfo.getAppContext().checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
            } else {
                result = ContextCompat.checkSelfPermission(AppInfo.getAppContext(), Manifest.permission.ACCESS_WIFI_STATE);
            }
        } else {
            result = AppInfo.getAppContext().getPackageManager().checkPermission(Manifest.permission.ACCESS_WIFI_STATE, AppInfo.getAppContext().getPackageName());
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission() {
        // 1'st level check
        if (!isOpAllowed(AppOpsManager.OPSTR_CAMERA)) {
            return false;
        }

        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppInfo.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                result = AppInfo.getAppContext().checkSelfPermission(Manifest.permission.CAMERA);
            } else {
                result = ContextCompat.checkSelfPermission(AppInfo.getAppContext(), Manifest.permission.CAMERA);
            }
        } else {
            result = AppInfo.getAppContext().getPackageManager().checkPermission(Manifest.permission.CAMERA, AppInfo.getAppContext().getPackageName());
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isOpAllowed(String op) {

        // Defaults to allowed. The method returns true when ops checks are disabled, when the op
        // is not in the platform list, below API 19, and for any mode other than MODE_IGNORED,
        // such as MODE_ALLOWED or MODE_ERRORED.
        boolean result = true;
        if (!EnvCheck.isOpsCheckEnabled()) {
            return result;
        }

        // 获取 AppOpsManager.sOpToString 内容(常量op String)，进行判断
        // an op that is not listed there is considered allowed
        String[] ops = DeviceInfo.getAppOpsNames();
        // When getAppOpsNames returns null, Arrays.toString gives "null", so the op is not found
        // and counts as allowed.
        String opsString = Arrays.toString(ops);

        // A plain substring test on text shaped like "[android:coarse_location,
        // android:fine_location, ...]".
        if (!opsString.contains(op)) {
            return result;
        }
        if (AppInfo.isDebug()) {
            AppLogger.getInstance().debug("checkOps One of the OPSTR_* constants -> " + op);
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager aom = (AppOpsManager) AppInfo.getAppContext().getSystemService(Context.APP_OPS_SERVICE);
                // Outside an incoming binder call, getCallingUid returns this process's own uid,
                // which matches the package name passed here; checkOpNoThrow reports a mode
                // instead of throwing on a mismatch.
                int permission_states = aom.checkOpNoThrow(op, Binder.getCallingUid(), AppInfo.getAppContext().getPackageName());
                if (permission_states == AppOpsManager.MODE_IGNORED) {
                    return false;
                }
            }
        } catch (Exception e) {
            // Any failure, including a null AppOpsManager, counts as not allowed.
            e.printStackTrace();
            return false;
        }
        return result;
    }

}
