/*
 * Holds process-wide static lookup tables for routing: targetMap of bound targets, innerTargetMap
 * searched by NativeRouter.matchInnerTarget, and prefixMap of plain strings. Every member is
 * static, so a binding made anywhere is seen by all callers.
 */
package com.aliyun.alink.page.pageroutor;

import com.aliyun.alink.page.pageroutor.bean.RouterBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TargetManager {

    /**
     * Both target maps are ConcurrentHashMap, which throws on a null key or value, so bindTarget
     * and bindInnerTarget need non-null arguments.
     */
    private static Map<String, RouterBean> targetMap = new ConcurrentHashMap<String, RouterBean>();
    private static Map<String, RouterBean> innerTargetMap = new ConcurrentHashMap<String, RouterBean>();

    /**
     * Unlike the target maps, prefixMap is a plain HashMap and accepts null keys and values.
     */
    private static Map<String, String> prefixMap = new HashMap<String, String>();

    /**
     * A plain string target is wrapped with empty type and prefix and pt -1.
     */
    public static void bindTarget(String key, String target) {
        targetMap.put(key, new RouterBean(target, "", "", -1));
    }

    public static void bindTarget(String key, RouterBean target) {
        targetMap.put(key, target);
    }

    public static boolean isTargetEmpty() {
        if (targetMap == null || targetMap.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null both for an empty map and for an unbound model.
     */
    public static RouterBean getTarget(String model) {
        if (targetMap == null || targetMap.isEmpty()) {
            return null;
        }
        return targetMap.get(model);
    }

    public static Map<String, RouterBean> getTargetMap() {
        return targetMap;
    }

    public static String getPrefix(String key) {
        if (prefixMap == null || prefixMap.isEmpty()) {
            return null;
        }
        return prefixMap.get(key);
    }

    public static void bindPrefix(String key, String value) {
        prefixMap.put(key, value);
    }

    public static void bindInnerTarget(String key, RouterBean target) {
        innerTargetMap.put(key, target);
    }

    public static RouterBean getInnerTarget(String model) {
        if (innerTargetMap == null || innerTargetMap.isEmpty()) {
            return null;
        }
        return innerTargetMap.get(model);
    }

    /**
     * Returns the live map, not a copy; NativeRouter iterates it directly.
     */
    public static Map<String, RouterBean> getInnerTargetMap() {
        return innerTargetMap;
    }
}
