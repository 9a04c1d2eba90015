package com.aliyun.alink.business.acache.ocache.utils;

import android.text.TextUtils;

/**
 * 版本工具
 */
public class VersionTool {
    /**
     * 比较版本号
     *
     * @param curVer  当前版本
     * @param newVer  服务器提供的新版本号
     * @return 当前版本不低于新版本（或新版本为空）时返回true，否则返回false。
     */
    public static boolean compare(String curVer, String newVer) {
        if (TextUtils.isEmpty(newVer)) {
            return true;
        } else if (TextUtils.isEmpty(curVer)) { //当前无版本
            return false;
        }

        //如果有“-debug”字段，删除
        if (curVer.endsWith("-debug")) {
            // "-debug" is 6 characters, so "1.2.3-debug" becomes "1.2.3".
            curVer = curVer.substring(0, curVer.length() - 6);
        }
        if (newVer.endsWith("-debug")) {
            newVer = newVer.substring(0, newVer.length() - 6);
        }

        String[] current = curVer.split("\\.");
        String[] latest = newVer.split("\\.");
        // Three numeric parts are compared, e.g. "1.10.0" beats "1.9.9"; a missing part counts as
        // 0, so "1.2" equals "1.2.0"; non-numeric parts throw.
        for (int i = 0; i < 3; i++) {
            if (part(current, i) > part(latest, i)) {
                return true;
            }
            if (part(current, i) < part(latest, i)) {
                return false;
            }
        }
        // Equal versions count as current, so no update is needed.
        return true;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length ? Integer.parseInt(parts[i]) : 0;
    }
}
