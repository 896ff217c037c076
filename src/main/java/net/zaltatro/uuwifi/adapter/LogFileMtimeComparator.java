/*
 * Orders log files by modification time, newest first; the raw compare casts both arguments to
 * LogFile, so it is meant for lists that hold only LogFile objects.
 */
package net.zaltatro.uuwifi.adapter;

import java.util.Comparator;

import net.zaltatro.uuwifi.bean.DeviceLogFileBean.LogFile;

public class LogFileMtimeComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByMtime((LogFile) lhs, (LogFile) rhs);
    }

    // newest first
    public int compareByMtime(LogFile lhs, LogFile rhs) {
        // Example: mtimes 5 and 9 give 1, so the file with mtime 9 sorts before the other one.
        return lhs.getMtime() < rhs.getMtime() ? 1 : lhs.getMtime() > rhs.getMtime() ? -1 : 0;
    }
}
