/*
 * Formats dates with a given pattern in the Chinese locale, returning null when formatting fails,
 * and builds MM-dd labels for the last seven days, oldest first.
 */
package net.zaltatro.uuwifi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.zaltatro.app.util.DateUtils;

public class DateUtil {

    public static String formatDate(Date date, String pattern) {
        // An invalid pattern throws here, outside the try, and reaches the caller; a null date is
        // caught and yields null.
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.CHINA);
        synchronized (fmt) {
            try {
                return fmt.format(date);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    public static String formatMillis(long millis, String pattern) {
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.CHINA);
        synchronized (fmt) {
            try {
                return fmt.format(new Date(millis));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static String[] getLastSevenDayLabels() {
        final int days = 7;
        String[] dayLabels = new String[days];
        for (int i = 0; i < days; i++) {
            // Index 0 is six days back and index 6 is today, in whole 24-hour steps.
            dayLabels[i] = DateUtils.formatMillis(System.currentTimeMillis() - ((days - 1) - i) * 24 * 3600 * 1000, "MM-dd");
        }
        return dayLabels;
    }

}
