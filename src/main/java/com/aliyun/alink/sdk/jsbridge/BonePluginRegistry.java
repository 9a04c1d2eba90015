package com.aliyun.alink.sdk.jsbridge;

import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide table of plug-in classes by service name; each bridge makes its own instances.
 */
public class BonePluginRegistry {

    private static final Map<String, Class<? extends BaseBonePlugin>> plugins = new ConcurrentHashMap<>();

    public static void register(String name, Class<? extends BaseBonePlugin> pluginClass) {
        // A later register under the same name replaces the class, but bridges that already made
        // an instance keep it. A null name or class makes ConcurrentHashMap throw
        // NullPointerException.
        plugins.put(name, pluginClass);
    }

    static Class<? extends BaseBonePlugin> get(String name) {
        return plugins.get(name);
    }
}
