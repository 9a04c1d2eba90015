/*
 * String helpers for voice input: converting spoken Chinese numerals to digits, and a 0–1
 * similarity score based on Levenshtein edit distance.
 */
package com.quavidex.btsmartlittedream.utils;

public class StringUtils {

    private static final String CN_NUMBER = "零一二三四五六七八九";

    /**
     * 把语音里的中文数字（如“三”“十二”“两”）转为阿拉伯数字，其它字符保留
     */
    public static String changeNumber(String text) {
        if (text == null) {
            return "";
        }
        // 两 is treated as 二, so "两个" becomes "2个".
        text = text.replace('两', '二');
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The position in CN_NUMBER equals the digit's value, so 零 is 0 and 九 is 9.
            int n = CN_NUMBER.indexOf(c);
            if (n >= 0) {
                sb.append(n);
            } else if (c == '十') {
                // The indexOf check uses > 0, so a preceding or following 零 does not count as a
                // digit. "十二" gives "1" + "2" = "12". "三十" gives "3" + "0" = "30". "三十二" gives "3"
                // + "" + "2" = "32".
                boolean hasTens = i > 0 && CN_NUMBER.indexOf(text.charAt(i - 1)) > 0;
                boolean hasOnes = i + 1 < text.length() && CN_NUMBER.indexOf(text.charAt(i + 1)) > 0;
                if (!hasTens) {
                    sb.append('1');
                }
                if (!hasOnes) {
                    sb.append('0');
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 两个字符串的相似度：1 - 编辑距离 / 较长串长度
     */
    public static float getSimilarityRatio(String str, String target) {
        // For example, "kitten" and "sitting" have an edit distance of 3 and a longer length of 7,
        // so the result is 1 - 3/7 ≈ 0.571.
        int max = Math.max(str.length(), target.length());
        // Two empty strings count as identical; returning early also avoids dividing by zero.
        if (max == 0) {
            return 1f;
        }
        return 1f - (float) editDistance(str, target) / max;
    }

    /**
     * Classic Levenshtein dynamic program: d[i][j] is the cost of turning the first i characters
     * of str into the first j characters of target. It uses (n+1)×(m+1) ints of memory.
     */
    private static int editDistance(String str, String target) {
        int n = str.length();
        int m = target.length();
        int[][] d = new int[n + 1][m + 1];
        for (int i = 0; i <= n; i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= m; j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                int cost = str.charAt(i - 1) == target.charAt(j - 1) ? 0 : 1;
                // Takes the cheapest of deleting, inserting, or substituting a character;
                // substitution is free when the two characters match.
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
            }
        }
        return d[n][m];
    }
}
