/*
 * Converts names into pinyin forms and uses them to search a contact list. getAlpha and
 * converterToFirstSpell build initials, and getPingYin builds lowercase full pinyin. The
 * package-level wrappers hand text to a new PinyinSimilarity to get the plain, fuzzy and
 * all-reading forms. getPhone runs the query through up to six passes, from exact to loose,
 * against each contact's stored pinyin and similarity strings, and appends matches in pass order.
 */
package com.quavidex.btsmartlittedream.utils;

import android.text.TextUtils;
import android.util.Log;

import com.quavidex.btsmartlittedream.bean.ContactInfo;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

    private static final String TAG = PinyinUtils.class.getSimpleName();

    /**
     * 获取拼音字母
     */
    public static String getAlpha(String str) {
        // Builds one letter per character. Any char above 128 is looked up and gives the uppercase
        // initial of its first reading, or itself when it has none, while lower chars are copied
        // as typed; for example "张3a" gives "Z3a".
        char[] chars = str.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String pingyin = "";
        for (int i = 0; i < chars.length; i++) {
            // 判断是否为汉字字符
            if (chars[i] > 128) {
                try {
                    String[] result = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                    pingyin += (result == null || result.length == 0) ? chars[i] : result[0].charAt(0);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pingyin += chars[i];
            }
        }
        return pingyin;
    }

    /**
     * 汉字转换成拼音
     */
    public static String getPingYin(String inputString) {

        // Lowercase and toneless, with ü written as v, so the reading LÜ comes out as lv.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // Null, empty, or the literal text "null" all give "*".
        if (inputString == null || inputString.length() <= 0 || "null".equals(inputString)) {
            return "*";
        }

        // Only leading and trailing whitespace is trimmed. Inner spaces and non-Han characters are
        // copied, so "张 三" gives "zhang san", and only the first reading of a character with
        // several is used.
        char[] input = inputString.trim().toCharArray();
        String output = "";

        try {
            for (char curchar : input) {
                if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                    output += temp[0];
                } else
                    output += java.lang.Character.toString(curchar);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return output;
    }


    /**
     * Same as getAlpha, but characters with no reading are skipped instead of kept.
     */
    public static String converterToFirstSpell(String chines) {
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    String[] result = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    // A char above 128 with no reading adds nothing here, where getAlpha would
                    // keep it.
                    if (result == null || result.length == 0) continue;
                    pinyinName += result[0].charAt(0);
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }


    /**
     * 将输入的中文转换为模糊拼音
     *
     * @param text :中文文本
     * @return ：转换后的拼音
     */
    static String changeSimilarity(String text) {
        // 变为模糊拼音
        PinyinSimilarity similarity = new PinyinSimilarity();
        // Returns null when text is null, because changeWithSimilarity catches the exception.
        return similarity.changeWithSimilarity(text);
    }

    /**
     * 将输入的中文转换为拼音
     *
     * @param text :中文文本
     * @return ：转换后的拼音
     */
    static String changePinYin(String text) {
        PinyinSimilarity similarity = new PinyinSimilarity();
        return similarity.changeWithPinyin(text);
    }

    /**
     * 对于电话名称为多音字的处理;
     *
     * @param phone_name :原电话名称文本
     * @return ：转换后的拼音数组;
     */
    static ArrayList<String> changeMulPinYin(String phone_name) {
        // Turns each reading combination of phone_name into one string by folding every syllable
        // with pinyinFuzzy and concatenating them; the combination [ZAN, SAN] gives ZHANGSHANG. A
        // name that is empty or has any non-Han character after stripping gives an empty list.
        PinyinSimilarity similarity = new PinyinSimilarity();
        ArrayList<String[]> allChange = similarity.getAllChange(phone_name);
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < allChange.size(); i++) {
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < allChange.get(i).length; j++) {
                sb.append(new PinyinSimilarity().pinyinFuzzy(allChange.get(i)[j]));
            }
            result.add(sb.toString());
        }
        return result;
    }

    /**
     * 在 ContactInfo 列表中按拼音查找匹配的联系人
     *
     * @param name_list ：待查找的 ContactInfo 列表;
     * @param search_similarity ：搜索条件
     * @return ：匹配的联系人列表
     */
    public static ArrayList<ContactInfo> getPhone(ArrayList<ContactInfo> name_list, String search_similarity) {
        // temp also serves as the duplicate check. Every pass skips a contact whose getPhone()
        // text already occurs in temp.toString(), so a contact matched earlier keeps its earlier
        // place and is not added twice.
        ArrayList<ContactInfo> nameList = new ArrayList<>();
        nameList.addAll(name_list);
        ArrayList<ContactInfo> temp = new ArrayList<>();
        // 判断搜索内容是否是拼音
        if (search_similarity.matches("[a-zA-Z]+")) {// 是拼音
            for (int i = 0; i < nameList.size(); i++) {
                if (temp.toString().contains(nameList.get(i).getPhone())) {
                    continue;
                }
                //完全匹配
                if (nameList.get(i).getSimilarity().equals(search_similarity)) {
                    temp.add(nameList.get(i));
                }
            }
        }
        logShow("phone1: " + temp.toString());

        //根据拼音二次查找
        for (int i = 0; i < nameList.size(); i++) {
            if (temp.toString().contains(nameList.get(i).getPhone())) {
                continue;
            }
            //完全匹配
            if (!TextUtils.isEmpty(changePinYin(search_similarity)) && nameList.get(i).getPinyin().equals(changePinYin(search_similarity))) {
                temp.add(nameList.get(i));
            }
        }
        logShow("phone2: " + temp.toString());

        // Pass 3 loosens pass 2 to a substring test, so a query of one character matches every
        // contact whose pinyin contains that syllable.
        for (int i = 0; i < nameList.size(); i++) {
            if (temp.toString().contains(nameList.get(i).getPhone())) {
                continue;
            }
            //包含判断
            if (!TextUtils.isEmpty(changePinYin(search_similarity)) && nameList.get(i).getPinyin().contains(changePinYin(search_similarity))) {
                temp.add(nameList.get(i));
            }
        }
        logShow("phone3: " + temp.toString());

        // 按模糊拼音包含判断
        String sim = changeSimilarity(search_similarity);
        for (int i = 0; i < nameList.size(); i++) {
            if (temp.toString().contains(nameList.get(i).getPhone()))
                continue;
            if (!TextUtils.isEmpty(sim) && nameList.get(i).getSimilarity().contains(sim)) {
                temp.add(nameList.get(i));
            }
        }
        logShow("phone4: " + temp.toString());

        // Pass 5 tries every reading combination of the query, so a character with several
        // readings can match any reading held in the contact's similarity string; a query with
        // non-Han characters yields no combinations here or in pass 6.
        ArrayList<String> pin_mul = changeMulPinYin(search_similarity);
        for (int i = 0; i < nameList.size(); i++) {
            if (temp.toString().contains(nameList.get(i).getPhone())) {
                continue;
            }
            for (int j = 0; j < pin_mul.size(); j++) {
                String sim_name = nameList.get(i).getSimilarity();
                // Checked again inside the loop, so a contact matched by one combination is not
                // added a second time by a later one.
                if (temp.toString().contains(nameList.get(i).getPhone())) {
                    continue;
                }
                if (sim_name.contains(pin_mul.get(j))) {
                    temp.add(nameList.get(i));
                }
            }
        }

        logShow("phone5: " + temp.toString());

        // Pass 6 runs only when every earlier pass found nothing. It scores the contact's plain
        // pinyin against each fuzzy combination with StringUtils.getSimilarityRatio and accepts
        // scores from 0.7 up to, but not including, 1.0.
        if (temp.size() == 0) {
            for (int i = 0; i < nameList.size(); i++) {
                if (temp.toString().contains(nameList.get(i).getPhone())) {
                    continue;
                }
                for (int j = 0; j < pin_mul.size(); j++) {
                    String linstai = pin_mul.get(j);
                    float tempf = StringUtils.getSimilarityRatio(nameList.get(i).getPinyin(), linstai);
                    if (tempf < 1.0f && tempf >= 0.7f) {
                        if (temp.toString().contains(nameList.get(i).getPhone())) {
                            continue;
                        }
                        temp.add(nameList.get(i));
                    }
                }
            }
        }


        logShow("phone6: " + temp.toString());
        return temp;
    }

    /**
     * Logs at error level under this class's tag.
     */
    private static void logShow(String s) {
        Log.e(TAG, s);
    }
}
