package com.aliyun.alink.linksdk;

import com.aliyun.alink.linksdk.tools.ALog;

/**
 * Records the outcome of SDK calls in the log.
 */
public class TrackingHelper {
    private static final String TAG = "AlinkTracking";

    public static void record(String event) {
        // Logged at info level, so nothing shows at ALog's default error level.
        ALog.i(TAG, event + ": success");
    }

    public static void record(String event, int code, String msg) {
        ALog.i(TAG, event + ": failure code=" + code + ", msg=" + msg);
    }
}
