/*
 * Keeps a static registry of named Typeface objects, keyed by trimmed, lower-cased family name, so
 * lookups ignore case and surrounding spaces. A family must be installed before isInstalled or
 * getTypeface can find it or setDefaultTypeface can choose it. getDefaultTypeface resolves the
 * default name from the registry again on each call.
 */
package com.aliyun.alink.utils.afont;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.aliyun.alink.utils.ALog;

import java.util.HashMap;

public final class ATypefaceManager {

    private static final String TAG = "ATypefaceManager";

    /**
     * Created lazily on the first valid install; while it is null, every lookup reports the family
     * as absent.
     */
    private static HashMap<String, Typeface> typefaceMap = null;
    private static String defaultFamily = null;

    public static boolean install(String family, Typeface typeface) {
        family = (family != null) ? family.trim() : null;
        boolean res = false;
        if (!TextUtils.isEmpty(family) && typeface != null) {

            if (typefaceMap == null) {
                // 创建内部HashMap
                typefaceMap = new HashMap<String, Typeface>();
            }

            // A name already registered, in any letter case, is rejected and the first Typeface is
            // kept, so installing "Roboto" and then "roboto " returns false the second time.
            if (typefaceMap.containsKey(family.toLowerCase())) {
                // 字体族名已存在
                ALog.e(TAG, "install(): the family '" + family + "' is already used");
            } else {
                // 将Typeface对象添加至HashMap中
                typefaceMap.put(family.toLowerCase(), typeface);
                res = true;
            }

        } else {
            ALog.e(TAG, "install(): bad parameter!!");
        }
        return res;
    }

    /**
     * 检测字体族是否已安装
     */
    public static boolean isInstalled(String family) {
        family = (family != null) ? family.trim().toLowerCase() : null;
        boolean res = false;
        if (!TextUtils.isEmpty(family) && typefaceMap != null && typefaceMap.containsKey(family)) {
            res = true;
        }

        return res;
    }

    /**
     * 获取所注册的Typeface
     */
    public static Typeface getTypeface(String family) {
        family = (family != null) ? family.trim() : null;
        Typeface tf = null;
        if (!TextUtils.isEmpty(family) && typefaceMap != null
                && typefaceMap.containsKey(family.toLowerCase())) {

            tf = typefaceMap.get(family.toLowerCase());
        }
        return tf;
    }

    /**
     * 设置默认字体
     */
    public static boolean setDefaultTypeface(String family) {
        boolean res = false;
        if (isInstalled(family)) {
            // The name is stored as given; getTypeface normalizes it again when the default is
            // read.
            defaultFamily = family;
            res = true;
        }
        return res;
    }

    /**
     * 获取默认字体
     */
    public static Typeface getDefaultTypeface() {
        Typeface tf = null;
        if (!TextUtils.isEmpty(defaultFamily)) {
            tf = getTypeface(defaultFamily);
        }
        return tf;
    }
}
