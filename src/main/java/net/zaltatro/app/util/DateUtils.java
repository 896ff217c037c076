/*
 * Formats and parses dates with SimpleDateFormat in the Chinese locale, and counts how many
 * fixed-length intervals lie between two parsed dates. Each call builds its own formatter from the
 * given pattern. Formatting and parsing failures are printed and returned as null, which
 * countIntervals then turns into -1.
 */
package net.zaltatro.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * @param date    date to be formatted
     * @param pattern specified pattern
     * @return date->pattern
     */
    public static String formatDate(Date date, String pattern) {
        // A fresh formatter is built on each call, so no formatter instance is shared between
        // callers. An invalid pattern throws from this constructor, before the try block can catch
        // anything.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);

        synchronized (simpleDateFormat) {
            String formatTxt = null;
            try {
                // Any exception thrown while formatting is caught and printed, leaving the result
                // null.
                formatTxt = simpleDateFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return formatTxt;
        }

    }

    /**
     * @param millis  millisecond
     * @param pattern specified pattern
     * @return millis->pattern
     */
    public static String formatMillis(long millis, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);

        synchronized (simpleDateFormat) {
            String formatTxt = null;
            try {
                formatTxt = simpleDateFormat.format(new Date(millis));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return formatTxt;
        }

    }

    /**
     * @param source  original data
     * @param pattern specified pattern
     * @return sourceDate from pattern to Date
     */
    public static Date parseDate(String source, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);

        synchronized (simpleDateFormat) {
            Date date = null;
            try {
                // Unparsable text yields null. DateFormat.parse reads from the start of the text
                // and may stop early, so trailing characters after a valid date can be ignored.
                date = simpleDateFormat.parse(source);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return date;
        }

    }

    /**
     * 计算两个日子的间隔个数，结束早于开始或日期无法解析时返回-1
     */
    public static int countIntervals(String start, String end, String pattern, long millisInterval) {

        // The interval is the divisor below, so zero or negative values are rejected before any
        // parsing.
        if (millisInterval <= 0)
            throw new IllegalArgumentException("time can not <= 0");

        Date startDate = parseDate(start, pattern);
        Date endDate = parseDate(end, pattern);
        // -1 covers both an unparsable date and, further down, an end that lies before the start.
        if (startDate == null || endDate == null)
            return -1;

        // The calendars only carry the parsed instants; just their epoch milliseconds are compared
        // and subtracted.
        Calendar startCalendar = Calendar.getInstance(Locale.getDefault());
        startCalendar.setTime(startDate);
        Calendar endCalendar = Calendar.getInstance(Locale.getDefault());
        endCalendar.setTime(endDate);

        if (endCalendar.getTimeInMillis() < startCalendar.getTimeInMillis()) {
            return -1;
        }
        // Integer division drops any partial interval. For example, a gap of 2.5 days with
        // millisInterval 86400000 gives 2, and equal dates give 0.
        return (int) ((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / millisInterval);
    }

}
