/*
 * Builds one process-wide handler whose constructor installs it as the default uncaught-exception
 * handler, so the first getInstance call is what turns crash reporting on. On a crash it writes a
 * report file, passes the file to the listener only if writing worked, and then calls whatever
 * handler was installed before it. The report holds a header line with time, thread and app
 * version, one line per device-info entry, then the stack trace.
 */
package net.zaltatro.app.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.DeviceInfo;

/**
 * Default uncaught-exception handler: writes a crash report into the crash dir, tells the
 * listener, then hands the exception on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Runs on the crashing thread, before the earlier handler gets the exception.
     */
    public interface CrashListener {
        void onLogReady(File logFile);
    }

    private static CrashHandler instance;

    /**
     * Taken before this handler replaces it, so chaining reaches the earlier handler and not this
     * one.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private CrashListener listener;

    private CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Synchronized so two threads racing on the first call cannot construct and install two
     * handlers.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void setListener(CrashListener listener) {
        this.listener = listener;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File logFile = writeCrashLog(thread, ex);
        // A null file means the report failed, so the listener is skipped.
        if (logFile != null && listener != null) {
            listener.onLogReady(logFile);
        }
        // Handing on after the report is on disk keeps whatever the earlier handler does with the
        // crash.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private File writeCrashLog(Thread thread, Throwable ex) {
        File dir = new File(AppInfo.getCrashDir());
        // Creates the directory only when it is missing; a failed mkdirs drops the report.
        if (!dir.exists() && !dir.mkdirs()) {
            AppLogger.getInstance().error("crash dir mkdirs fail");
            return null;
        }
        // Names resolve to the second, so two crashes within one second share a file name and the
        // later one replaces the earlier, as FileWriter here truncates rather than appends.
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        File logFile = new File(dir, "crash_" + time + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(logFile))) {
            writer.println("time: " + time + ", thread: " + thread.getName()
                    + ", version: " + AppInfo.getVersionName());
            for (Map.Entry<String, String> entry : DeviceInfo.getDeviceInfo().entrySet()) {
                writer.println(entry.getKey() + ": " + entry.getValue());
            }
            ex.printStackTrace(writer);
        } catch (IOException e) {
            AppLogger.getInstance().error("write crash log fail: " + e.getMessage());
            return null;
        }
        return logFile;
    }
}
