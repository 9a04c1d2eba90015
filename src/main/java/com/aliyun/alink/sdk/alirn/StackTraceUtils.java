/*
 * Renders a throwable's stack trace as a string by delegating to StackTrackUtils.
 */
package com.aliyun.alink.sdk.alirn;

import com.aliyun.alink.utils.StackTrackUtils;

public class StackTraceUtils {
    public static String getStackTrace(Throwable throwable) {
        return StackTrackUtils.dumpStackTrace(throwable);
    }
}
