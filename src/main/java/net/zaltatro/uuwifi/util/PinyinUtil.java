/*
 * Converts Chinese text to toneless lowercase pinyin with pinyin4j, either in full or as initials.
 * Both use the first reading pinyin4j returns, so a character with several readings always takes
 * its first.
 */
package net.zaltatro.uuwifi.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {
    public static String toPinyin(String part) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
        //去除空格
        part = part.trim();
        char[] chineseDescChar = part.toCharArray();
        String allCharacters = "";
        try {
            for (char aChineseDescChar : chineseDescChar) {
                //如果是中文
                if (Character.toString(aChineseDescChar).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] singlePinYinCode = PinyinHelper.toHanyuPinyinStringArray(aChineseDescChar, format);
                    allCharacters = allCharacters + singlePinYinCode[0];
                } else {
                    allCharacters = allCharacters + aChineseDescChar;
                }
            }
        } catch (Exception e) {
            // On failure the text built so far is returned.
            e.printStackTrace();
        }
        return allCharacters;
    }

    /**
     * 获取非ASCII字符的拼音首字母，ASCII字符被忽略
     */
    public static String getPinyinInitials(String chines) {
        String pinyinName = "";
        StringBuffer sb = new StringBuffer();
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
        for (int i = 0; i < nameChar.length; i++) {
            // Code 128 itself is skipped too; a character above it with no reading is appended
            // as-is and then removed by the replaceAll below.
            if (nameChar[i] > 128) {
                try {
                    String[] arr = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    if (arr != null) {
                        sb.append(arr[0].charAt(0));
                    } else {
                        sb.append(nameChar[i]);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
        }
        // \W in Java matches anything but ASCII letters, digits and underscore, so appended
        // non-Chinese characters vanish, e.g. "北京abc" gives "bj".
        pinyinName = sb.toString().replaceAll("\\W", "").trim();
        return pinyinName;
    }
}
