/*
 * Orders MusicInfo objects by title for sorting song lists, and reads Chinese characters by their
 * toneless pinyin so they interleave with Latin letters. compare first checks for null records,
 * then for null titles, then for empty titles, and each of these sorts first. It then walks the
 * shared prefix one character at a time, converts each character through getPinyinWithoutTone and
 * compares the results case-insensitively. If the prefix ties, the shorter title comes first.
 */
package com.quavidex.btsmartlittedream.utils;

import android.annotation.SuppressLint;

import com.quavidex.btsmartlittedream.bean.MusicInfo;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 歌曲名称排序
 *
 */
public class SongsComparator implements Comparator<MusicInfo> {
    /**
     * Builds a new pinyin format for every character compared, so a sort repeats that work on each
     * comparison.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public int compare(MusicInfo musicInfo1, MusicInfo musicInfo2) {
        // 判断是否为null
        if (musicInfo1 == null && musicInfo2 == null) {
            return 0; // 两个对象都是null则相等
        } else if (musicInfo1 == null) {
            return -1; // 如果第一个对象是null第一个小
        } else if (musicInfo2 == null) {
            return 1; // 如果第二个对象是null第一个大
        }

        String title1 = musicInfo1.getTitle();
        String title2 = musicInfo2.getTitle();

        // 判断是否为null
        if (title1 == null && title2 == null) {
            return 0;
        } else if (title1 == null) {
            return -1;
        } else if (title2 == null) {
            return 1;
        }

        // 判断长度
        if (title1.length() == 0 && title2.length() == 0) {
            return 0;
        } else if (title1.length() == 0) {
            return -1;
        } else if (title2.length() == 0) {
            return 1;
        }

        // len is the shorter length, so charAt never runs past the end of either title.
        int len = 0; // 比较长度
        if (title1.length() <= title2.length()) {
            len = title1.length(); // title1比title2短
        } else {
            len = title2.length(); // title2比title1短
        }

        // 比较前面相同长度的部分，哪个大那么那个大
        for (int i = 0; i < len; i++) {
            char c1 = title1.charAt(i);
            char c2 = title2.charAt(i);

            String f1 = getPinyinWithoutTone(String.valueOf(c1));
            String f2 = getPinyinWithoutTone(String.valueOf(c2));

            // 判断每个字符的拼音是否为null（空白字符），都为空白则继续比较
            if (f1 == null && f2 == null) {
                continue;
            } else if (f1 == null) {
                return -1;
            } else if (f2 == null) {
                return 1;
            }

            // 比较字符
            int result = f1.compareToIgnoreCase(f2);
            if (result != 0) {
                return result;
            }
        }
        // 前面相同长度的字符都相等，继续比较
        return title1.length() - title2.length();
    }

    /**
     * 获取不带声调的全拼
     *
     */
    private String getPinyinWithoutTone(String string) {
        // trim removes every char at or below U+0020, so any such single character returns null
        // here.
        if (string == null || string.trim().equalsIgnoreCase("")) {
            return null;
        }
        char[] charArray = string.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < charArray.length; i++) {
            // Only the CJK Unified Ideographs range U+4E00 to U+9FA5 goes through pinyin4j.
            // Digits, letters and other scripts are kept unchanged.
            if (charArray[i] >= 0x4e00 && charArray[i] <= 0x9fa5) {// 汉字
                // 取得当前汉字的所有全拼
                String[] results = null;
                try {
                    results = PinyinHelper.toHanyuPinyinStringArray(
                            charArray[i], defaultFormat);
                    // 取得第一个全拼
                    if (results != null && results.length > 0) {
                        // Polyphonic characters use only their first reading. The trailing space
                        // makes a converted character longer than a Latin letter with the same
                        // spelling.
                        sb.append(results[0]).append(" ");
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // On a format error, or when pinyin4j returns no reading, nothing is appended.
                    // The result is then an empty string rather than null, and it sorts before any
                    // non-empty value.
                    e.printStackTrace();
                }
            } else { // 非汉字
                sb.append(String.valueOf(charArray[i]));
            }
        }
        return sb.toString();
    }

}
