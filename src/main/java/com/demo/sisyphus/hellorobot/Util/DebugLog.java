/*
 * Logs info and debug messages under one tag while the static debuggable flag is set; the flag
 * starts true and this class never changes it.
 */
package com.demo.sisyphus.hellorobot.Util;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "hellorobot";
    private static boolean sDebuggable = true;

    public static boolean isDebuggable() {
        return sDebuggable;
    }

    public static void i(String msg) {
        if (sDebuggable) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (sDebuggable) {
            Log.d(TAG, msg);
        }
    }
}
