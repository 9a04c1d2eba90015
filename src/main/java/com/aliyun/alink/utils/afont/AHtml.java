/*
 * Turns an HTML string into styled text, passing custom afont and iconfont tags to
 * AHtmlTagHandler.
 */
package com.aliyun.alink.utils.afont;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * 为了实现HTML显示中适应屏幕大小，通过AHtmlTagHandler的handleTag()方法将单位为dp的size属性转换成单位为px的字体大小
 */
public final class AHtml {
    public static Spanned fromHtml(Context context, String html) {
        if (TextUtils.isEmpty(html)) {
            // Null or empty input skips parsing and yields empty styled text.
            return new SpannableStringBuilder();
        } else {
            return Html.fromHtml(html, null, new AHtmlTagHandler(context));
        }
    }
}
