package net.zaltatro.uuwifi;

import net.zaltatro.app.base.BaseApplication;
import net.zaltatro.app.log.AppLogger;

import org.xutils.x;

public class UUWiFiDataApplication extends BaseApplication {

    /**
     * Empty until setCurrentDeviceId is called; kept only in memory for the life of the process.
     */
    private static String deviceId = "";

    @Override
    public void onCreate() {
        // The xUtils init below has to come before any x.http() call, such as those AutoLogTask
        // makes.
        super.onCreate();

        // xUtils init
        x.Ext.init(this);
        // app debug env
        setDebug(false);
        // app init 需要创建的目录
        setupDirectories("");

        // debug log config, 日志默认
        new AppLogger.Builder().consoleLevel(AppLogger.LogLevel.N).fileLevel(AppLogger.LogLevel.N).keepDays(5).build();
    }

    public static String getCurrentDeviceId() {
        return deviceId;
    }

    public static void setCurrentDeviceId(String deviceId) {
        UUWiFiDataApplication.deviceId = deviceId;
    }
}
