/*
 * Shared constants: the package name, preference key names, a default country id, and file paths
 * built from AppInfo when each holder class is first loaded.
 */
package net.zaltatro.uuwifi;

import java.io.File;

import net.zaltatro.app.util.AppInfo;

public interface AppConstants {

    /**
     * Interface fields are implicitly static final; this one is read once, when the interface is
     * initialized.
     */
    String appPackageName = AppInfo.getPackageName();

    class CountryKeys {
        /**
         * Fields in these nested classes are public static but not final, so any code can reassign
         * them.
         */
        public static String countryKey = "selectedcountry";
        public static int countryId = 211;
    }

    class AccountKeys {
        public static String phoneNumberKey = "phonenum";
        public static String passwordKey = "pwd";
        public static String countryCodeKey = "ccode";
        public static String MAC = "mac";
    }


    /**
     * Directory paths end with File.separator so file names can be appended directly;
     * autoDeviceDir is the log dir followed by "AutoDevice/".
     */
    class PathConstants {
        public static final String imageDir = AppInfo.getRootDir() + "IMAGE" + File.separator;
        public static final String logDir = AppInfo.getLogDir();
        public static final String crashDir = AppInfo.getCrashDir();
        //创建路径
        public static final String deviceDir =  AppInfo.getLogDir() +"Device" + File.separator;
        public static final String autoDeviceDir =  AppInfo.getLogDir() +"AutoDevice" + File.separator;
        //日志路径
        public static final String logRootDir =  AppInfo.getArchiveDir();
        /**
         * Archive directory plus app tag and a kind marker; these are file name prefixes, not
         * directories.
         */
        public static final String deviceLogPrefix = AppInfo.getArchiveDir() + AppInfo.getAppTag() + "_DeviceLog_";
        public static final String crashLogPrefix = AppInfo.getArchiveDir() + AppInfo.getAppTag() + "_CrashLog_";
        public static final String feedbackLogPrefix = AppInfo.getArchiveDir() + AppInfo.getAppTag() + "_FeedBackLog_";
    }
}
