package net.zaltatro.app.env;

import android.os.Build;

/**
 * Checks made against the API level of the running device.
 */
public class EnvCheck {

    /**
     * AppOpsManager exists from API 19 (KITKAT).
     */
    public static boolean isOpsCheckEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
