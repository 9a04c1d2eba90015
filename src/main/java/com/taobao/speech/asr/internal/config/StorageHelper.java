/*
 * Records the app cache directory plus a trailing slash as the base path; a null context leaves
 * path unchanged.
 */
package com.taobao.speech.asr.internal.config;

import android.content.Context;

/**
 * Storage helper
 * @hide
 */
public class StorageHelper {
    public static String path = null;
    public static void init(Context context) {
        if(context==null) {
            return;
        }
        path = context.getCacheDir().getAbsolutePath() + "/";
    }
}
