/*
 * Static wrappers over one SharedPreferences file named "PreferenceUtils", opened on first use and
 * cached for the rest of the process. Each setter commits synchronously. The short getters default
 * to "", 0, 0.0f and false.
 */
package com.aliyun.alink.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单数据存储工具
 */
@Deprecated
public class PreferencesUtils {
    private static final String TAG = "PreferenceUtils";
    /**
     * Cached after the first call, so the context passed then decides the instance and later
     * contexts are ignored.
     */
    private static SharedPreferences preferences = null;

    /**
     * A null context on the first call fails on getSharedPreferences; after that the argument is
     * not used.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * 存储String
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        // commit writes to disk before returning, so calling this on the main thread blocks it for
        // the write.
        editor.commit();
    }

    /**
     * 获取String
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    /**
     * 获取String
     */
    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * 存储Integer
     */
    public static void setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 获取Integer
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    /**
     * 获取Integer
     */
    public static int getInt(Context context, String key, Integer defValue) {
        // The Integer default is unboxed, so passing null throws a NullPointerException.
        return getPreferences(context).getInt(key, defValue);
    }

    /**
     * 存储Boolean
     */
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 存储Float
     */
    public static void setFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * 获取Float
     */
    public static float getFloat(Context context, String key) {
        return getFloat(context, key, 0.0f);
    }

    /**
     * 获取Float
     */
    public static float getFloat(Context context, String key, float defValue) {
        return getPreferences(context).getFloat(key, defValue);
    }

    /**
     * 获取Boolean
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * 获取Boolean
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void removeData(Context context, String key) {
        // Removing a key that does not exist changes nothing, but the commit still runs.
        getPreferences(context).edit().remove(key).commit();
    }

}
