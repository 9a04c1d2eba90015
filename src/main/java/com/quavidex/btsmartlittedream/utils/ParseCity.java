/*
 * Decides whether a navigation keyword is already an administrative region name, using a single
 * precompiled regular expression.
 */
package com.quavidex.btsmartlittedream.utils;

import java.util.regex.Pattern;

/**
 * 判断导航关键词是否是一个行政区名（可直接作为检索城市）
 */
public class ParseCity {

    /**
     * Matches 1 to 10 CJK characters followed by a region suffix, so "杭州市" matches but "杭州" does
     * not. The whole string must match.
     */
    private static final Pattern CITY = Pattern.compile("^[\\u4e00-\\u9fa5]{1,10}(市|省|县|自治区|自治州|地区|盟|特别行政区)$");

    public static boolean isCityName(String keyWord) {
        return CITY.matcher(keyWord).matches();
    }
}
