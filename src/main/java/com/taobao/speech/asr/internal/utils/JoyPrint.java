/*
 * Gates Android logging behind one static flag shared by all callers; d and e write to Log only
 * between openPrint and closePrint.
 */
package com.taobao.speech.asr.internal.utils;

import android.util.Log;

/**
 * SDK log, off until openPrint.
 */
public class JoyPrint {
    private static boolean sPrint = false;

    public static void openPrint() {
        sPrint = true;
    }

    public static void closePrint() {
        sPrint = false;
    }

    public static void d(String tag, String msg) {
        if (sPrint) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sPrint) {
            Log.e(tag, msg);
        }
    }
}
