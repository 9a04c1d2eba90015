/*
 * Debug logging gated by the public mIsOpenLog switch, which any caller can turn off at run time.
 */
package com.aliyun.alink.page.soundbox.bluetooth.tools;

import android.util.Log;

public class LogUtils {
    public static boolean mIsOpenLog = true;

    public static void debug(String tag, String msg) {
        if (mIsOpenLog) {
            Log.d(tag, msg);
        }
    }
}
