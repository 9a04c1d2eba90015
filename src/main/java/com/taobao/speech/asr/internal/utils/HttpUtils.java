package com.taobao.speech.asr.internal.utils;

import com.aliyun.alink.business.acache.ocache.utils.MD5Tool;

public class HttpUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, used to sign requests.
     */
    public static String getMD5(String src) {
        // Each call builds its own MD5Tool.
        return new MD5Tool().hash(src);
    }
}
