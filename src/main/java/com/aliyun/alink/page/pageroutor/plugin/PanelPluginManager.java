/*
 * Process-wide registry of panel plugins keyed by name, which PanelListener walks to fan out panel
 * callbacks. Registration keeps the first plugin given under a name, and lookups return null for
 * an empty name or an empty map.
 */
package com.aliyun.alink.page.pageroutor.plugin;

import android.text.TextUtils;

import com.aliyun.alink.utils.ALog;

import java.util.HashMap;
import java.util.Map;

public class PanelPluginManager {

    private final static String logTag = "PanelPluginManager";

    private static PanelPluginManager instance;
    private Map<String, IPanelPlugin> plugins;

    public PanelPluginManager() {
        plugins = new HashMap<String, IPanelPlugin>();
    }

    public static PanelPluginManager getInstance() {
        if (null == instance) {
            synchronized (PanelPluginManager.class) {
                if (null == instance) {
                    instance = new PanelPluginManager();
                }
            }
        }
        return instance;
    }

    public void registerPlugin(String name, IPanelPlugin plugin) {
        // A duplicate name is only logged and then ignored. To put a new plugin under a name that
        // is already taken, call unRegisterPlugin first.
        if (plugins.containsKey(name)) {
            ALog.i(logTag, "name has register");
            return;
        }
        plugins.put(name, plugin);
    }

    public void unRegisterPlugin(String name) {
        if (null != plugins && !plugins.isEmpty()) {
            plugins.remove(name);
        }
    }

    public IPanelPlugin getPlugin(String name) {
        if (!TextUtils.isEmpty(name) && null != plugins && !plugins.isEmpty()) {
            return plugins.get(name);
        }
        return null;
    }

    public Map<String, IPanelPlugin> getPluginList() {
        // Returns the live map itself, so a caller that changes it changes the registry directly.
        return plugins;
    }

}
