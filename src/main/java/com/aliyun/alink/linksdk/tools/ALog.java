/*
 * Filters Android logging through one static threshold: d, i, w and e each pass their message to
 * android.util.Log only when the current level is at or below their own, and makeLogTag prefixes a
 * class's simple name to form a tag.
 */
package com.aliyun.alink.linksdk.tools;

import android.util.Log;

/**
 * Log of the Alink SDK parts. Levels: 1 debug, 2 info, 3 warn, 4 error; messages below the set
 * level are dropped.
 */
public class ALog {
    public static final byte LEVEL_DEBUG = 1;
    public static final byte LEVEL_INFO = 2;
    public static final byte LEVEL_WARN = 3;
    public static final byte LEVEL_ERROR = 4;

    private static final String PREFIX = "AlinkSDK.";
    /**
     * Starts at LEVEL_ERROR, so only e reaches the log until setLevel lowers it; e.g. after
     * setLevel(LEVEL_WARN) the threshold is 3, so w (3 <= 3) and e print while d and i are
     * dropped.
     */
    private static byte level = LEVEL_ERROR;

    public static void setLevel(byte newLevel) {
        level = newLevel;
    }

    public static String makeLogTag(Class<?> cls) {
        return PREFIX + cls.getSimpleName();
    }

    public static void d(String tag, String msg) {
        if (level <= LEVEL_DEBUG) {
            // String.valueOf writes a null message as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (level <= LEVEL_INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (level <= LEVEL_WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (level <= LEVEL_ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (level <= LEVEL_ERROR) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
