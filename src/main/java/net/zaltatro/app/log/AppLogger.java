/*
 * Routes each message to logcat and to a daily file in the common directory, each gated by its own
 * minimum level. The four short methods use the app tag, d and e take one, and all funnel into
 * print. Levels compare by declaration order, so a threshold of N lets nothing through on that
 * output. Builder writes its settings onto the single shared instance and purges old files;
 * without it the defaults apply, console from D and file off.
 */
package net.zaltatro.app.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.zaltatro.app.util.AppInfo;

/**
 * 日志工具：控制台（logcat）与文件两路输出，各有最低级别；N 为关闭
 */
public class AppLogger {

    /**
     * Order is the severity scale: compareTo uses the ordinal, so moving a constant changes what
     * passes.
     */
    public enum LogLevel {
        D, I, W, E, N
    }

    /**
     * Created eagerly, so getInstance works before any Builder has run.
     */
    private static final AppLogger instance = new AppLogger();

    private LogLevel consoleLevel = LogLevel.D;
    private LogLevel fileLevel = LogLevel.N;
    /**
     * Read only by deleteOldFiles, which runs when build is called.
     */
    private int keepDays = 7;

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return instance;
    }

    public void debug(String msg) {
        print(LogLevel.D, AppInfo.getAppTag(), msg);
    }

    public void info(String msg) {
        print(LogLevel.I, AppInfo.getAppTag(), msg);
    }

    public void warn(String msg) {
        print(LogLevel.W, AppInfo.getAppTag(), msg);
    }

    public void error(String msg) {
        print(LogLevel.E, AppInfo.getAppTag(), msg);
    }

    public void d(String tag, String msg) {
        print(LogLevel.D, tag, msg);
    }

    public void e(String tag, String msg) {
        print(LogLevel.E, tag, msg);
    }

    /**
     * Joins the two parts into one debug line under the app tag.
     */
    public void logDebug(String part1, String part2) {
        debug(part1 + part2);
    }

    private void print(LogLevel level, String tag, String msg) {
        if (level.compareTo(consoleLevel) >= 0) {
            switch (level) {
                case D:
                    Log.d(tag, msg);
                    break;
                case I:
                    Log.i(tag, msg);
                    break;
                case W:
                    Log.w(tag, msg);
                    break;
                // Covers E; N never arrives here since no public method logs at N.
                default:
                    Log.e(tag, msg);
                    break;
            }
        }
        // Checked separately, so a message can reach the file and not the console or the reverse.
        if (level.compareTo(fileLevel) >= 0) {
            writeFile(level, tag, msg);
        }
    }

    // one file a day in the common log dir: yyyy-MM-dd.log
    private synchronized void writeFile(LogLevel level, String tag, String msg) {
        String dir = AppInfo.getCommonDir();
        // A null directory or a failed mkdirs drops the file line quietly; the console output
        // already happened.
        if (dir == null || (!new File(dir).exists() && !new File(dir).mkdirs())) {
            return;
        }
        Date now = new Date();
        // Both strings come from one Date, so a line written at midnight goes into the file for
        // its own day.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        // Opened in append mode, so each call adds a line to that day's file.
        try (FileWriter writer = new FileWriter(new File(dir, day + ".log"), true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // Goes to logcat directly, not through print, so a failing file write cannot call
            // itself again.
            Log.e(tag, "write log file fail", e);
        }
    }

    // removes log files older than keepDays
    private void deleteOldFiles() {
        String dir = AppInfo.getCommonDir();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return;
        }
        // Seven days gives 604,800,000 ms; the 24L makes the product long so a large keepDays does
        // not overflow int.
        long limit = System.currentTimeMillis() - keepDays * 24L * 3600 * 1000;
        for (File file : files) {
            // Any .log file in the directory qualifies, not only date-named ones; a failed delete
            // is ignored.
            if (file.isFile() && file.getName().endsWith(".log") && file.lastModified() < limit) {
                file.delete();
            }
        }
    }

    public static class Builder {
        private LogLevel consoleLevel = LogLevel.D;
        private LogLevel fileLevel = LogLevel.N;
        private int keepDays = 7;

        public Builder consoleLevel(LogLevel level) {
            this.consoleLevel = level;
            return this;
        }

        public Builder fileLevel(LogLevel level) {
            this.fileLevel = level;
            return this;
        }

        public Builder keepDays(int days) {
            this.keepDays = days;
            return this;
        }

        /**
         * Sets the shared instance instead of making a new one, so every earlier getInstance
         * holder sees the new levels; building again replaces them.
         */
        public AppLogger build() {
            instance.consoleLevel = consoleLevel;
            instance.fileLevel = fileLevel;
            instance.keepDays = keepDays;
            instance.deleteOldFiles();
            return instance;
        }
    }
}
