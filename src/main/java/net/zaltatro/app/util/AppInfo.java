/*
 * Static helpers that give the rest of the app its Context, storage directories, debug state,
 * package name, installed-app lookup, version info and cache and database paths. Each method that
 * needs a Context gets it through getAppContext, which reads the context held by BaseApplication
 * and throws while that is still null. These helpers therefore work only after BaseApplication has
 * set its context. The directory getters and isDebug only forward to BaseApplication, while the
 * rest query the PackageManager or ApplicationInfo of that context.
 */
package net.zaltatro.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.zaltatro.app.base.BaseApplication;

public class AppInfo {


    public static final String TAG = AppInfo.class.getSimpleName();

    //静态工具类

    public static Context getAppContext() {
        // Fails fast with an unchecked exception instead of returning null, so callers of this
        // method never receive a null Context.
        if (BaseApplication.getContext() == null) {
            throw new RuntimeException("application extend BaseApplication ?");
        } else {
            return BaseApplication.getContext();
        }
    }

    public static String getRootDir() {
        return BaseApplication.getRootDir();
    }

    public static String getLogDir() {
        return BaseApplication.getLogDir();
    }

    public static String getCommonDir() {
        return BaseApplication.getCommonDir();
    }

    public static String getCrashDir() {
        return BaseApplication.getCrashDir();
    }

    public static String getArchiveDir() {
        return BaseApplication.getArchiveDir();
    }

    public static String getUpgradeDir() {
        return BaseApplication.getUpgradeDir();
    }

    public static boolean isDebug() {
        return BaseApplication.isDebug();
    }


    /**
     * 获取应用包名
     */
    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    /**
     * 获取应用简称（包名最后一段的大写形式），作为log输出时的统一前缀
     */
    public static String getAppTag() {

        // The dot is escaped because split takes a regex. For example, "net.zaltatro.app" splits
        // into ["net", "zaltatro", "app"], and the last part upper-cased gives "APP".
        List<String> pkgParts = Arrays.asList(getPackageName().split("\\."));

        String appName = pkgParts.get(pkgParts.size() - 1).toUpperCase();
        // Falls back to lowercase "app" when the last segment is empty. An empty package name does
        // this, because splitting "" yields a single empty string.
        if (TextUtils.isEmpty(appName)) {
            appName = "app";
        }

        return appName;
    }

    /**
     * Returns whether the app is running in debug mode.
     *
     * @return <code>true</code> if the app is running in debug mode,
     * <code>false</code> otherwise.
     */
    public static boolean isDebuggable() {
        // Reads the debuggable bit from the app's own ApplicationInfo flags, unlike isDebug, which
        // returns whatever BaseApplication reports.
        return 0 != (getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * @param packageName 应用包名<br/>
     *                    包名获取API：getPackageName()<br/>
     *                    包名作用：系统通过包名对应用APK进行统一管理
     * @return 是否安装标志
     */
    public static boolean isAppInstalled(String packageName) {
        // A null or empty name is treated as a caller error rather than being reported as not
        // installed.
        if (TextUtils.isEmpty(packageName))
            throw new IllegalArgumentException("AppUtil isAppInstalled packageName is null");
        PackageManager packageManager = getAppContext().getPackageManager();
        // Linear scan of the installed-applications list that compares package names exactly; the
        // first match returns true.
        List<ApplicationInfo> installedApplications = packageManager.
                getInstalledApplications(PackageManager.GET_META_DATA);
        if (installedApplications.size() != 0)//list数组有APP信息、里面包含每个应用的信息
        {
            for (ApplicationInfo app_info : installedApplications)//遍历所有信息 每个应用对应的包名不同
            {
                // While the app is debuggable, this writes one debug line for every package
                // visited before a match.
                if (isDebuggable())
                    Log.d(TAG, "app util isAppInstalled app info -> " + app_info.packageName + app_info.processName);
                if (app_info.packageName.equals(packageName)) {

                    return true;
                }
            }
        } else {
            // An empty list is logged as a failed query; the result is false in that case, just as
            // when no entry matches.
            Log.e(TAG, "this get package info fail.");
            return false;
        }
        return false;
    }

    public static String getVersionName() {
        PackageManager packageManager = getAppContext().getPackageManager();

        PackageInfo packageInfo;
        String version = null;
        try {
            // Looks up this app's own package; if the lookup throws NameNotFoundException, the
            // exception is printed and the result stays null.
            packageInfo = packageManager.getPackageInfo(getAppContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取App版本号,该字段主要用于更新检测
     *
     * @return 获取失败返回-1
     */
    public static int getVersionCode() {
        PackageManager packageManager = getAppContext().getPackageManager();

        PackageInfo packageInfo;
        // -1 is the failure value, kept when the package lookup throws.
        int versionCode = -1;
        try {
            packageInfo = packageManager.getPackageInfo(getAppContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取App的目标API版本
     */
    public static int getTargetSdkVersion() {
        return getAppContext().getApplicationInfo().targetSdkVersion;
    }


    /**
     * 获取app的临时缓存文件夹
     *
     * @return cache路径的绝对路径
     */
    public static String getCacheDirPath() {
        return getAppContext().getCacheDir().getAbsolutePath();
    }

    /**
     * 用来获取数据库存放的文件夹的路径
     *
     * @return 数据库存放文件夹的全路径
     */
    public static String getDatabaseDir() {
        // Builds the path as the "databases" folder next to the files directory, inside the app's
        // data directory, by plain string joining; nothing is created on disk.
        return getAppContext().getFilesDir().getParent() + File.separator + "databases";
    }


}
