/*
 * Turns Chinese text into uppercase, toneless pinyin for name matching, in three forms. The first
 * is the first reading of each character (changeWithPinyin). The second is a fuzzy form in which
 * each syllable is folded so that near-sounding initials and finals give the same string
 * (changeWithSimilarity, pinyinFuzzy). The third is every combination of readings for characters
 * that have several (getAllChange). Each public path first strips a fixed set of punctuation and
 * spaces, then looks up one character at a time with pinyin4j and drops the tone digits. The fuzzy
 * rules always run in the same order: head, then tail, then the LU case.
 */
package com.quavidex.btsmartlittedream.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinSimilarity {
    private static final String TAG = PinyinSimilarity.class.getSimpleName();
    /**
     * Indexed by digit value, so the digit '3' picks the fourth entry; changeWord uses it to read
     * a digit as a Chinese numeral before looking up its pinyin.
     */
    private String[] numberString = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private String[] changeNumber = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    PinyinSimilarity() {
    }

    /**
     * Builds every reading combination of the stripped name, one String[] per combination with one
     * syllable per character; reading counts [2,1,3] give 2*1*3 = 6 lines. A character outside the
     * Han range gets an empty reading array, which makes count zero and the result empty. An empty
     * input throws inside the try when opel[len] is set with len = -1, so it also yields an empty
     * list.
     */
    public ArrayList<String[]> getAllChange(String phone_name) {
        ArrayList<String[]> person = new ArrayList<>();
        ArrayList<String[]> temp = new ArrayList<>();
        String processed = changeWordProcessSignal(phone_name);
        try {
            for (int i = 0; i < processed.length(); i++) {
                String word = processed.substring(i, i + 1);
                String[] pinyins = getAllPinYin(word);
                person.add(pinyins);
            }
            int count = 1;
            for (String[] strings : person) {
                count *= strings.length;
            }
            int len = person.size() - 1;
            // 根据 person 的值，初始化一个标志列表，便于后续处理
            int opel[] = new int[person.size()];
            opel[len] = 1;
            for (int i = len - 1; i >= 0; i--) {
                opel[i] = opel[i + 1] * person.get(i + 1).length;
            }
            // Decodes i as mixed-radix digits. For counts [2,1,3] and i=4: 4/3=1 picks reading 1
            // of the first character with remainder 1, then 1/3=0 picks reading 0 of the second,
            // and 4%3=1 picks reading 1 of the last.
            for (int i = 0; i < count; i++) {
                String[] line = new String[person.size()];
                int num = i;
                for (int j = 0; j < len; j++) {
                    line[j] = person.get(j)[num / opel[j]];
                    num = num % opel[j];
                }
                // i modulo the last reading count equals the remainder left by the loop, because
                // opel[len-1] is that count; this also covers a one-character name, where the loop
                // does not run.
                line[len] = person.get(len)[i % person.get(len).length];
                temp.add(line);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return temp;
    }

    private ArrayList<String[]> getAll(ArrayList<String[]> list) {
        ArrayList<String[]> temp = new ArrayList<>();
        return temp;
    }

    /**
     * Returns all readings of one Han character with the tone digits removed, or an empty array
     * for anything that is not exactly one character in U+4E00 to U+9FA5. Readings that differ
     * only in tone become equal strings and are kept apart, so they add repeated combinations in
     * getAllChange.
     */
    private String[] getAllPinYin(String s) {
        String[] result = new String[0];
        if (!s.matches("^[\\u4E00-\\u9FA5]{1}$")) {
            return result;
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
        char ch = s.charAt(0);

        try {
            result = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            for (int i = 0; i < result.length; i++) {
                result[i] = result[i].replaceAll("\\d+", "");
            }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }

        return result;
    }

    /**
     * 根据输入的中文词底，得到转换后的模糊拼音词底；数字先转换为汉字，再转为拼音，如：3->三->SAN. 例：
     * "张珊"->"ZHANGSHANG"; "张3"->"ZHANGSHANG".
     *
     * @param enter ：中文字符串.
     * @return 拼音字符串.
     */
    public String changeWithSimilarity(String enter) {
        // Remains null, and null is returned, when enter is null, because the stripping call
        // throws before anything is assigned.
        String sq = null;
        try {
            // 将文本中的特殊符号删除;
            sq = changeWordProcessSignal(enter);
            StringBuilder resultWord = new StringBuilder();
            // 简化模糊处理;
            for (int i = 0; i < enter.length(); i++) {
                // The loop walks the unstripped enter. Each punctuation mark or space still
                // becomes an empty string in changeWord, because it is neither a digit nor a Han
                // character.
                String words = enter.substring(i, i + 1);
                words = changeWord(words);
                resultWord.append(words);
            }
            sq = resultWord.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sq;
    }

    /**
     * Concatenates the first reading of each character without separators; characters the library
     * gives no reading for add nothing. A null input is caught, and null is returned.
     */
    public String changeWithPinyin(String enter) {
        try {
            enter = changeWordProcessSignal(enter);
            StringBuilder resultWord = new StringBuilder();
            for (int i = 0; i < enter.length(); i++) {
                String words = enter.substring(i, i + 1);
                words = changePinYin(words);
                resultWord.append(words);
            }
            enter = resultWord.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enter;
    }

    /**
     * Callers pass one-character strings; only the first of several readings is kept, and an empty
     * or missing reading gives "".
     */
    private String changePinYin(String words) {
        try {
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
            char ch;
            String[] result;
            String py = "";
            ch = words.charAt(0);
            result = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            if (result == null || result.length == 0) {
                return "";
            }
            py = result[0].replaceAll("\\d+", "");
            return py;
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }
        return "";
    }

    /**
     * Folds one character into its fuzzy syllable. A digit is first replaced by its Chinese
     * numeral, a Han character is used as is, and anything else gives "". The first reading, with
     * tone digits removed, then passes through the head, tail and special rules, e.g. '3' gives
     * SAN, then SHAN, then SHANG.
     */
    private String changeWord(String words) {
        try {
            String py = "";
            // 将每个词底都进行拼音格式化， 目前是变大写， 并去掉拼音的声调等信息;
            // 考虑到 z 与 zh的问题，在改为拼音后，则去掉 ZH 与 Z 的问题，确保 z 或 zh 都属于 zh 的发音。
            words = words.substring(0, 1);
            char ch;
            String[] result;
            boolean deal = true;
            if (words.matches("^[0-9]{1}$")) {
                // The regex has just confirmed a single ASCII digit, so indexOf yields its value
                // from 0 to 9.
                int n = "0123456789".indexOf(words);
                words = numberString[n];
                HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
                format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
                format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
                ch = words.charAt(0);
                result = PinyinHelper.toHanyuPinyinStringArray(ch, format);
                if (result == null || result.length == 0) {
                    py = "";
                    deal = false;
                } else {
                    py = result[0].replaceAll("\\d+", "");
                    deal = true;
                }
            } else if (words.matches("^[\\u4E00-\\u9FA5]{1}$")) {
                HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
                format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
                format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);

                ch = words.charAt(0);
                result = PinyinHelper.toHanyuPinyinStringArray(ch, format);
                if (result == null || result.length == 0) {
                    py = "";
                    deal = false;
                } else {
                    py = result[0].replaceAll("\\d+", "");
                    deal = true;
                }
            } else {
                deal = false;
            }
            if (deal) {
                //ZH 与 CH 的处理确保 z 或 c 都属于　zh　或　ch的发音
                py = replaceHeadString(py);
                // ANG 与 AN 的处理
                py = replaceTailString(py);
                py = replaceSpeicalString(py);
                return py;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Applies the same head, tail and LU rules as changeWord to one syllable that is already
     * uppercase, toneless pinyin; changeMulPinYin feeds it each syllable of a combination.
     */
    public String pinyinFuzzy(String py) {
        //ZH 与 CH 的处理确保 z 或 c 都属于　zh　或　ch的发音
        // ANG 与 AN 的处理
        py = replaceHeadString(py);
        py = replaceTailString(py);
        py = replaceSpeicalString(py);
        return py;
    }

    /**
     * 对于特殊情况的处理，如：LU 转为 RU;
     *
     * @param py :转换后的拼音串
     * @return 结果字符串
     */
    private String replaceSpeicalString(String py) {
        // Compares the whole string, ignoring case, so LU inside a longer syllable is kept; NU
        // also ends as RU, because replaceHeadString first turns a leading N into L.
        if (py.equalsIgnoreCase("LU"))
            py = "RU";
        return py;
    }

    /**
     * When no back-nasal final is present, adds G to the first front-nasal final found, checking
     * AN, then EN, then IN, and replace changes every occurrence. For example, JIAN becomes JIANG
     * and ZHEN becomes ZHENG, while ZHUANG is left alone.
     */
    private String replaceTailString(String py) {
        if (!py.contains("ANG") && !py.contains("ENG") && !py.contains("ING")) {
            if (py.contains("AN")) {
                py = py.replace("AN", "ANG");
            } else if (py.contains("EN")) {
                py = py.replace("EN", "ENG");
            } else if (py.contains("IN")) {
                py = py.replace("IN", "ING");
            }
        }
        return py;
    }

    /**
     * Folds flat initials into retroflex ones, and a leading N into L, only when no ZH, CH or SH
     * is present. It checks Z, then C, then S, then L, then a leading N, and only the first hit
     * applies: ZAN becomes ZHAN and NIAN becomes LIAN.
     */
    private String replaceHeadString(String py) {
        if (!py.contains("ZH") && !py.contains("CH") && !py.contains("SH")) {
            if (py.contains("Z")) {
                py = py.replace("Z", "ZH");
            } else if (py.contains("C")) {
                py = py.replace("C", "CH");
            } else if (py.contains("S")) {
                py = py.replace("S", "SH");
            } else if (py.contains("L")) {
                py = py.replace("L", "L");
            } else if (py.indexOf('N') == 0) {
                py = "L" + py.substring(1);
            }
        }
        return py;
    }

    /**
     * Removes every full-width comma, full stop and question mark, and every ASCII hyphen,
     * question mark and space; other characters pass through, and a null input throws
     * NullPointerException.
     */
    private String changeWordProcessSignal(String enter) {
        enter = enter.replace("，", "");
        enter = enter.replace("。", "");
        enter = enter.replace("-", "");
        enter = enter.replace("？", "");
        enter = enter.replace("?", "");
        enter = enter.replace(" ", "");
        return enter;
    }
}
