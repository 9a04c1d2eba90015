/*
 * Logs each activity's page start and its time on screen, but only while the UMENG build flag is
 * on. Timing uses elapsedRealtime, so changes to the wall clock do not skew the durations.
 */
package com.quavidex;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.quavidex.btsmartlittedream.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面统计：记录页面进入与停留时长，只在 BuildConfig.UMENG 打开时统计
 */
public class AnalyseUtil {

    private static final String TAG = "AnalyseUtil";

    /**
     * Resume times keyed by the activity's simple class name; two live activities of the same
     * class share one entry.
     */
    private static final Map<String, Long> sResumeTimes = new HashMap<>();

    public static void onResume(Activity activity) {
        if (!BuildConfig.UMENG) {
            return;
        }
        String page = activity.getClass().getSimpleName();
        sResumeTimes.put(page, SystemClock.elapsedRealtime());
        Log.i(TAG, "page start: " + page);
    }

    public static void onPause(Activity activity) {
        if (!BuildConfig.UMENG) {
            return;
        }
        String page = activity.getClass().getSimpleName();
        // remove clears the entry, so a pause without a fresh resume logs nothing.
        Long start = sResumeTimes.remove(page);
        if (start != null) {
            Log.i(TAG, "page end: " + page + ", " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
