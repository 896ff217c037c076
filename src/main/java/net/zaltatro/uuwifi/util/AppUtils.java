/*
 * Static helpers that turn numbers into display text (currency, two-decimal values, traffic
 * volumes, durations with resized unit glyphs), compare version strings, build a device label, and
 * write or read one UTF-8 string in the app's private files. The methods keep no state;
 * saveStringToFile and readStringFromFile pair up through the file name and the encoding.
 */
package net.zaltatro.uuwifi.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.NumberUtils;
import net.zaltatro.uuwifidata.R;

public class AppUtils {

    /**
     * 判断字符串是否为空
     *
     * @param str
     * @return
     */
    public static boolean isBlank(String str) {
        // Trims first, so whitespace-only input is blank, and the text "null" in any letter case
        // also counts as blank.
        return str == null || "".equalsIgnoreCase(str.trim()) || "null".equalsIgnoreCase(str.trim());
    }


    /**
     * From 1000 up the value is divided by 1000 in integer arithmetic and shown with no decimals,
     * e.g. 2000 gives "￥2"; below that, zero and negatives included, yuan / 1000.0 is formatted
     * with "0.00", e.g. 250 becomes 0.25.
     */
    public static String formatYuanInt(int yuan) {

        if (yuan >= 1000) {
            return "￥" + yuan / 1000;
        } else {
            return "￥" + NumberUtils.formatDouble("0.00", (yuan / 1000.0));
        }

    }

    /**
     * Same rule as formatYuanInt.
     */
    public static String formatYuanAmount(int price) {

        if (price >= 1000) {
            return "￥" + price / 1000;
        } else {
            return "￥" + NumberUtils.formatDouble("0.00", (price / 1000.0));
        }

    }

    public static String formatFloat(float f) {
        // HALF_UP rounds ties away from zero and two decimals are always kept, e.g. 1.5f gives
        // "1.50"; the decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(f);
    }


    /**
     * Input is in KB with steps of 1000, each an integer division that drops fractions: 999 gives
     * "999KB", 1500 gives "1M", 2,500,000 gives "2G".
     */
    public static String formatFlow(long kbByte) {
        String unit = "";
        if (kbByte >= 1000 * 1000) {
            unit = "G";
            kbByte = kbByte / 1000 / 1000;
        } else if (kbByte >= 1000) {
            unit = "M";
            kbByte = kbByte / 1000;
        } else {
            unit = "KB";
        }


        return kbByte + unit;
    }

    /** A value in MB, in formatFlow's units: 216 gives "216M", 1500 gives "1G". */
    public static String formatUsage(long mbByte) {
        return formatFlow(mbByte * 1000);
    }


    /**
     * The last parts are compared only when both strings split into the same number of
     * dot-separated parts and NumberUtils.isNumeric accepts both last parts: "1.2.3" vs "1.2.4"
     * gives true, "1.2" vs "1.2.1" gives false.
     */
    public static boolean hasNewVersion(String deviceVersion, String remoteVersion) {
        boolean isLowVersion = false;

        String[] versionMessages = deviceVersion.split("\\.");
        String[] netVersionMessages = remoteVersion.split("\\.");
        String deviceLast, remoteLast;

        //如果是A.B.C或A.B.C.D 格式则进入此判断
        if (versionMessages.length == netVersionMessages.length) {
            deviceLast = versionMessages[versionMessages.length - 1];
            remoteLast = netVersionMessages[netVersionMessages.length - 1];
            //确保是数字进入此判断
            if (NumberUtils.isNumeric(deviceLast) && NumberUtils.isNumeric(remoteLast)) {
                if (Integer.parseInt(deviceLast) < Integer.parseInt(remoteLast)) {
                    isLowVersion = true;
                }
            }
        }

        return isLowVersion;
    }

    /**
     * Null, empty, or ids of at most 8 characters give ""; longer ids give the R.string.oemname
     * text plus the last 8 characters, e.g. "ABCDEFGHIJ" ends in "CDEFGHIJ".
     */
    public static String getOemDisplayName(String deviceId) {

        String oemDisplayName = "";
        int oemDisplayNameMaxLength = 8;

        if (TextUtils.isEmpty(deviceId)) {

        } else {
            if (deviceId.length() > oemDisplayNameMaxLength) {
                oemDisplayName = AppInfo.getAppContext().getString(R.string.oemname) + deviceId.substring(deviceId.length() - oemDisplayNameMaxLength, deviceId.length());
            }
        }


        return oemDisplayName;
    }

    /**
     * 将字符串写入到文本文件中
     */
    public static void saveStringToFile(String fileName, String value) {
        try {
            // MODE_PRIVATE replaces any existing file of that name instead of appending to it.
            FileOutputStream fos = AppInfo.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                fos.write(value.getBytes("UTF-8"));
                AppLogger.getInstance().debug("saveStringToFile:   -> ");

                fos.flush();
            } finally {
                //将流关闭防止内存泄露
                fos.close();
            }

        } catch (IOException e) {
            // Write errors are only printed, so the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * 读取手机内存的文本
     */
    public static String readStringFromFile(String fileName) {

        // A missing file or a read error leaves only what was read so far, so the result is never
        // null.
        StringBuilder builder = new StringBuilder();
        try {
            //打开文件输入流
            FileInputStream fis = AppInfo.getAppContext().openFileInput(fileName);
            BufferedInputStream bis = new BufferedInputStream(fis);
            // Read as UTF-8 characters, as saveStringToFile writes them, so a character split
            // across two chunks is not broken.
            InputStreamReader reader = new InputStreamReader(bis, "UTF-8");
            //定义char数组，将文件一部分一部分的读出
            char[] buffer = new char[1024];
            int len;
            while ((len = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, len);
            }
            AppLogger.getInstance().debug("getStringFromFile:   -> \n" + builder.toString());
            //将流关闭防止内存泄露
            fis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }


    /**
     * Null or fewer than two parts give ""; otherwise, e.g., ":" over {"a","b","c"} gives "a:b:c".
     */
    public static String join(String separator, String[] parts) {
        String result = "";
        if (null != parts && parts.length >= 2) {
            StringBuilder sb = new StringBuilder(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                sb.append(separator).append(parts[i]);
            }
            result = sb.toString();
        }
        return result;

    }

    /**
     * 将秒数格式化为带单位的时长文本，单位文字单独设置字号
     *
     * @param duration 秒数
     * @return
     */
    public static SpannableStringBuilder formatDuration(int duration) {
        SpannableStringBuilder builder;
        // Thresholds are strict: exactly 86400 seconds gives "24小时0分" and exactly 3600 gives
        // "60分0秒"; each branch shows only two units and drops the rest.
        if (duration > 24 * 3600) {
            String d = (duration / 24 / 3600) + "天";
            String h = (duration % (24 * 3600) / 3600) + "小时";
            int dLength = d.length();
            int hLength = h.length();
            builder = new SpannableStringBuilder(d);
            // An int AbsoluteSizeSpan is in pixels, so the units render at 36 px whatever the
            // surrounding text size.
            AbsoluteSizeSpan dayUnitSpan = new AbsoluteSizeSpan(36);
            builder.setSpan(dayUnitSpan, dLength - 1, dLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(h);
            AbsoluteSizeSpan hourUnitSpan = new AbsoluteSizeSpan(36);
            // The hour unit is two characters, hence -2: 90061 seconds gives "1天1小时", the day span
            // covering index 1 and the hour span indexes 3 and 4.
            builder.setSpan(hourUnitSpan, dLength + hLength - 2, dLength + hLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (duration > 3600) {
            String h = (duration / 3600) + "小时";
            String m = (duration % 3600 / 60) + "分";
            int hLength = h.length();
            int mLength = m.length();
            builder = new SpannableStringBuilder(h);
            AbsoluteSizeSpan hourUnitSpan = new AbsoluteSizeSpan(36);
            builder.setSpan(hourUnitSpan, hLength - 2, hLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(m);
            AbsoluteSizeSpan minuteUnitSpan = new AbsoluteSizeSpan(36);
            builder.setSpan(minuteUnitSpan, hLength + mLength - 1, hLength + mLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        } else if (duration > 60) {
            String m = (duration / 60) + "分";
            String s = (duration % 60) + "秒";
            int mLength = m.length();
            int sLength = s.length();
            builder = new SpannableStringBuilder(m);
            AbsoluteSizeSpan minuteUnitSpan = new AbsoluteSizeSpan(36);
            builder.setSpan(minuteUnitSpan, mLength - 1, mLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(s);
            AbsoluteSizeSpan secondUnitSpan = new AbsoluteSizeSpan(36);
            builder.setSpan(secondUnitSpan, mLength + sLength - 1, mLength + sLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Covers 60 and below, negatives included.
            String s = duration + "秒";
            int sLength = s.length();
            builder = new SpannableStringBuilder(s);
            AbsoluteSizeSpan secondUnitSpan = new AbsoluteSizeSpan(36);
            builder.setSpan(secondUnitSpan, sLength - 1, sLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

}
