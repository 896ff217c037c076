/*
 * Checks for digit-only strings and formats numbers as IPv4 text, DecimalFormat patterns,
 * durations and transfer speeds. formatDuration takes its hour, minute and second words from
 * string resources through AppInfo's context. formatSpeed steps units by 1000 and uses
 * formatDouble for two decimals.
 */
package net.zaltatro.app.util;

import java.text.DecimalFormat;

import net.zaltatro.uuwifidata.R;

/**
 * 进行数值验证的工具类
 */
public class NumberUtils {

    /**
     * 验证字符串是否是数字
     */
    public static boolean isNumeric(String source) {

        // matches must cover the whole string with ASCII digits, so "", "-1" and "1.5" all give
        // false, while a null source throws when matches is called on it.
        return source.matches("[0-9]+");
    }


    /**
     * 将4字节长度的数字转换成四段ip格式
     *
     * @param inet ipv4 address
     * @return format ip, eg: 192.168.1.1
     */
    public static String formatIp(long inet) {
        int[] bytes = new int[4];
        bytes[0] = (int) ((inet >> 24) & 0xff);
        bytes[1] = (int) (inet >> 16 & 0xff);
        bytes[2] = (int) (inet >> 8 & 0xff);
        bytes[3] = (int) (inet & 0xff);
        return Integer.toString(bytes[3]) + "."
                + Integer.toString(bytes[2]) + "."
                + Integer.toString(bytes[1]) + "."
                + Integer.toString(bytes[0]);
    }

    /**
     * 格式化Long数字
     *
     * @param style 格式化样式，eg:"#,###,###,###"
     * @param val   long 类型数值
     */
    public static String formatLong(String style, long val) {
        // A new DecimalFormat is built per call with the default locale's symbols. For example,
        // "#,###" with 1234567 gives "1,234,567" when that locale groups with commas.
        DecimalFormat format = new DecimalFormat(style);
        return format.format(val);
    }

    /**
     * 格式化double类型数字
     *
     * @param style pattern
     * @param val   double value
     * @return format style double
     */
    public static String formatDouble(String style, double val) {
        DecimalFormat decimalFormat = new DecimalFormat(style);
        return decimalFormat.format(val);
    }

    /**
     * 格式化表示时长的字符串
     * 以时/分/秒为单位
     *
     * @param currentSeconds 时长（秒）
     * @return 时间格式化字符 eg，time:1小时10分5秒；1分55秒；57秒;
     */
    public static String formatDuration(int currentSeconds) {

        // Negative durations are rejected.
        if (currentSeconds < 0)
            throw new RuntimeException("formatMinute second < 0");
        String timeStr = "";
        // Zero minute or second parts are left out. For example, 3725 gives 1 hour plus 125 left
        // over, which is 2 minutes and 5 seconds; 3600 gives only "1" and the hour word; 0 gives
        // "0" and the second word.
        if (currentSeconds >= 3600)
            timeStr = currentSeconds / 3600 + AppInfo.getAppContext().getString(R.string.base_unit_hour) +
                    ((currentSeconds % 3600) / 60 != 0 ? ((currentSeconds % 3600) / 60 + AppInfo.getAppContext().getString(R.string.base_unit_minute)) : "")
                    + ((currentSeconds % 3600) % 60 != 0 ? (currentSeconds % 3600) % 60 + AppInfo.getAppContext().getString(R.string.base_unit_second) : "");
        else if (currentSeconds >= 60)
            timeStr = currentSeconds / 60 + AppInfo.getAppContext().getString(R.string.base_unit_minute) + ((currentSeconds % 60 != 0 ? currentSeconds % 60 + AppInfo.getAppContext().getString(R.string.base_unit_second) : ""));
        else
            timeStr = (currentSeconds) + AppInfo.getAppContext().getString(R.string.base_unit_second);

        return timeStr;
    }

    /**
     * 格式化网络传输速度，以K/M/G为单位
     *
     * @param kbps 速度值
     */
    public static String formatSpeed(int kbps) {

        // Negative speeds are rejected.
        if (kbps < 0)
            throw new RuntimeException("formateKbs value < 0");
        String str;
        // Values of a million or more show as G and values from 1000 up show as M, both with two
        // decimals, while smaller values keep the raw number. For example, 1500000 gives "1.50 G",
        // 2500 gives "2.50 M" and 999 gives "999 K".
        if (kbps >= 1000 * 1000)
            str = formatDouble("0.00", (((double) kbps / 1000.0) / 1000.0)) + " G";//按1000来进行网络传输速度单位的转化
        else if (kbps >= 1000)
            str = formatDouble("0.00", ((double) kbps / 1000.0)) + " M";
        else
            str = kbps + " K";
        return str;
    }

}
