/*
 * Routes one JS call to a native plug-in. call looks up or creates the plug-in for a service,
 * finds its exported method by name, converts the JS arguments to that method's parameter types
 * and invokes it with the callback added as the last argument. Plug-ins are created lazily from
 * BonePluginRegistry, one per service for this bridge, and kept in a map guarded by this object's
 * lock. Failures along the way answer the callback with code 4201. The dispatch methods and
 * destroy pass lifecycle events to the plug-ins created so far, in the order they were created.
 */
package com.aliyun.alink.sdk.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Native end of one JS bridge: finds the registered plug-in of a service, makes it on first use and
 * calls its exported method with the JS arguments and the callback as last parameter.
 */
public class BoneBridgeNative {

    private static final String TAG = "BoneBridgeNative";

    final Context context;

    final IJSBridge jsBridge;

    /**
     * Insertion order lets lifecycle events reach plug-ins in the order of their first call. Keys
     * are service names.
     */
    final Map<String, BaseBonePlugin> plugins = new LinkedHashMap<>();

    public BoneBridgeNative(Context context, IJSBridge jsBridge) {
        this.context = context;
        this.jsBridge = jsBridge;
    }

    public void call(String service, String method, Object[] args, BoneCallback callback) {
        BaseBonePlugin plugin;
        try {
            plugin = getPlugin(service);
        } catch (Exception e) {
            Log.e(TAG, "can not create plugin " + service, e);
            // A plug-in whose construction or onInitialize throws is treated as an unknown
            // service. Nothing is cached for it, so the next call tries again.
            plugin = null;
        }
        if (plugin == null) {
            callback.failed("4201", "INVOKE_UNKNOW: service " + service);
            return;
        }
        Method target = findMethod(plugin.getClass(), method);
        if (target == null) {
            callback.failed("4201", "INVOKE_UNKNOW: method " + service + "." + method);
            return;
        }
        Class<?>[] types = target.getParameterTypes();
        Object[] values = new Object[types.length];
        // Every parameter except the last is filled from args by position, and missing args become
        // null. For example, (String, int, BoneCallback) with args ["a"] gives ["a", null,
        // callback], and the null int then makes invoke fail, which the catch below reports.
        for (int i = 0; i < types.length - 1; i++) {
            Object arg = args != null && i < args.length ? args[i] : null;
            values[i] = convert(arg, types[i]);
            // Only a non-null arg that convert rejects fails here, such as a Boolean for an int
            // parameter.
            if (values[i] == null && arg != null) {
                callback.failed("4201", "INVOKE_UNKNOW: argument " + i + " of " + service + "." + method);
                return;
            }
        }
        values[types.length - 1] = callback;
        try {
            target.invoke(plugin, values);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "call " + service + "." + method, e.getCause());
            callback.failed("4201", "INVOKE_UNKNOW: " + e.getCause());
        } catch (Exception e) {
            Log.e(TAG, "call " + service + "." + method, e);
            callback.failed("4201", "INVOKE_UNKNOW: " + e);
        }
    }

    /**
     * Synchronized so that two concurrent first calls for one service create and initialize only
     * one instance.
     */
    synchronized BaseBonePlugin getPlugin(String service) throws Exception {
        BaseBonePlugin plugin = plugins.get(service);
        if (plugin == null) {
            Class<? extends BaseBonePlugin> pluginClass = BonePluginRegistry.get(service);
            if (pluginClass == null) {
                return null;
            }
            plugin = pluginClass.newInstance();
            plugin.onInitialize(context, jsBridge);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    static Method findMethod(Class<?> pluginClass, String name) {
        for (Method m : pluginClass.getMethods()) {
            MethodExported exported = m.getAnnotation(MethodExported.class);
            if (exported == null) {
                continue;
            }
            String exportedName = TextUtils.isEmpty(exported.name()) ? m.getName() : exported.name();
            Class<?>[] types = m.getParameterTypes();
            if (exportedName.equals(name) && types.length > 0 && types[types.length - 1] == BoneCallback.class) {
                return m;
            }
        }
        return null;
    }

    /** The JS value as the parameter's type, or null when it is null or does not fit. */
    static Object convert(Object arg, Class<?> type) {
        if (arg == null) {
            return null;
        }
        // Numbers are narrowed to the parameter's width, so 3.9 becomes 3 for an int.
        if (type == int.class || type == Integer.class) {
            return arg instanceof Number ? ((Number) arg).intValue() : null;
        }
        if (type == long.class || type == Long.class) {
            return arg instanceof Number ? ((Number) arg).longValue() : null;
        }
        if (type == double.class || type == Double.class) {
            return arg instanceof Number ? ((Number) arg).doubleValue() : null;
        }
        if (type == boolean.class || type == Boolean.class) {
            return arg instanceof Boolean ? arg : null;
        }
        // Any non-null value is accepted for a String parameter, so 12 arrives as "12".
        if (type == String.class) {
            return String.valueOf(arg);
        }
        return type.isInstance(arg) ? arg : null;
    }

    public void dispatchOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseBonePlugin plugin : snapshot()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchOnResume() {
        for (BaseBonePlugin plugin : snapshot()) {
            plugin.onResume();
        }
    }

    public void dispatchOnPause() {
        for (BaseBonePlugin plugin : snapshot()) {
            plugin.onPause();
        }
    }

    public void dispatchOnDestroy() {
        for (BaseBonePlugin plugin : snapshot()) {
            plugin.onDestroy();
        }
    }

    /**
     * Each plug-in's destroy runs on a copy, outside the lock. The map is then cleared, so later
     * calls create fresh instances.
     */
    public void destroy() {
        for (BaseBonePlugin plugin : snapshot()) {
            plugin.destroy();
        }
        synchronized (this) {
            plugins.clear();
        }
    }

    /**
     * The copy is made under the lock, so the loops above can call plug-ins without holding it.
     */
    private synchronized ArrayList<BaseBonePlugin> snapshot() {
        return new ArrayList<>(plugins.values());
    }
}
