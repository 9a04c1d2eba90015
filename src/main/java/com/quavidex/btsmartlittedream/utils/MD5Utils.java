/*
 * Hashes text with the library's MD5Tool and returns its string result.
 */
package com.quavidex.btsmartlittedream.utils;

import com.aliyun.alink.business.acache.ocache.utils.MD5Tool;

public class MD5Utils {

    public static String encode(String text) {
        return new MD5Tool().hash(text);
    }
}
