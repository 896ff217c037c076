/*
 * Reports whether the device declares the camera system feature, asking the PackageManager of
 * AppInfo's context.
 */
package net.zaltatro.app.util;

import android.content.pm.PackageManager;

public class CameraUtil {

    /**
     * 检测是否拥有摄像头
     */
    public static boolean hasCamera() {

        return AppInfo.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
