/*
 * Keeps a registry of named config values, each fetched by a caller-supplied request and
 * optionally watched by a listener. Registration stores an entry, adds it to the refresh lists
 * chosen by its mode bits, and queues a first fetch. onBackToFront and onDeviceChanged requeue
 * those lists, and getConfigAsync queues a single entry. Fetched values reach memory and the disk
 * cache through updateConfig, and getConfig falls back to the disk cache when memory holds
 * nothing.
 */
package com.aliyun.alink.business.configmanager;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SimpleConfigManager {
    /**
     * Set by getInstance and read directly by ConfigFetcher.
     */
    static SimpleConfigManager instance;

    /**
     * Modes are bit flags that can be combined: mode 3 puts an entry in both the back-to-front and
     * device-list lists, while mode 0 joins neither and is fetched only at registration and
     * through getConfigAsync.
     */
    public final static int MODE_MANUAL = 0;
    public final static int MODE_BACK_TO_FRONT = 1;
    public final static int MODE_DEVICE_LIST_CHANGED = 2;
    public final static int MODE_TIMER = 4;

    Map<String, ConfigEntry> entries;
    Object lock = new Object();
    ConfigFetcher fetcher;
    ConfigDiskCache cache;
    UiDispatcher uiDispatcher;

    List<ConfigEntry> autoConfigs;
    List<ConfigEntry> listConfigs;

    Context context;

    /**
     * The first call with a non-null context creates the instance, and later contexts are ignored;
     * a null context before creation returns null.
     */
    public static SimpleConfigManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new SimpleConfigManager(context);
        }
        return instance;
    }

    private SimpleConfigManager(Context context) {
        this.context = context;

        fetcher = new ConfigFetcher();
        uiDispatcher = new UiDispatcher();

        entries = new HashMap<String, ConfigEntry>();
        autoConfigs = new LinkedList<ConfigEntry>();
        listConfigs = new LinkedList<ConfigEntry>();
        String cacheDir = context.getCacheDir().getPath() + "/config_manager/";
        cache = new ConfigDiskCache(context, cacheDir);
    }

    public void registerConfig(String key, int mode, IConfigRequest request) {
        registerConfig(key, mode, request, null);
    }

    /**
     * An empty key or a null request does nothing. Re-registering a key replaces the old entry,
     * removing it from its lists and discarding its in-memory value.
     */
    public void registerConfig(String key, int mode, IConfigRequest request, IOnConfigChangedListener listener) {

        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (request == null) {
            return;
        }

        synchronized (lock) {
            if (entries.containsKey(key)) {
                // This takes the same lock again, which is allowed because Java monitors are
                // reentrant.
                unregisterConfig(key);
            }

            ConfigEntry entry = new ConfigEntry();

            entry.key = key;
            entry.mode = mode;
            entry.requestHolder = new RequestHolder(request);
            if (listener != null) {
                entry.listenerHolder = new ListenerHolder(listener);
            }

            entries.put(key, entry);

            if ((mode & MODE_BACK_TO_FRONT) != 0) {
                autoConfigs.add(entry);
            }
            if ((mode & MODE_DEVICE_LIST_CHANGED) != 0) {
                listConfigs.add(entry);
            }

            // Each registration queues an immediate fetch, whatever the mode.
            fetcher.schedule(entry);
        }
    }

    public void unregisterConfig(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        synchronized (lock) {
            ConfigEntry entry = entries.remove(key);

            if (entry == null) {
                return;
            }
            if ((entry.mode & MODE_BACK_TO_FRONT) != 0) {
                autoConfigs.remove(entry);
            }
            if ((entry.mode & MODE_DEVICE_LIST_CHANGED) != 0) {
                listConfigs.remove(entry);
            }
        }
    }

    /**
     * Reads memory first, then disk. When the in-memory value is empty, the disk cache is read,
     * and for a registered key the result is copied into the entry. Unregistered keys can still be
     * read from disk.
     */
    public String getConfig(String key) {
        String result = "";
        if (TextUtils.isEmpty(key)) {
            return result;
        }

        synchronized (lock) {
            if (entries.containsKey(key)) {
                result = entries.get(key).value;
            }
            if (!TextUtils.isEmpty(result)) {
                return result;
            }

            String cached = loadFromCache(key);
            if (!TextUtils.isEmpty(cached)) {
                if (entries.containsKey(key)) {
                    entries.get(key).value = cached;
                }
                result = cached;
            }
        }

        return result;
    }

    public void getConfigAsync(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        synchronized (lock) {
            if (!entries.containsKey(key)) {
                return;
            }
            fetcher.schedule(entries.get(key));
        }
    }

    public void onBackToFront() {
        fetcher.scheduleAll();
    }

    /**
     * Refetches the configs registered in device-list-changed mode.
     */
    public void onDeviceChanged() {
        synchronized (lock) {
            for (ConfigEntry entry : listConfigs) {
                fetcher.schedule(entry);
            }
        }
    }

    /**
     * Empties the registry and deletes the disk cache, so keys must be registered again.
     */
    public void clearCache() {
        entries.clear();
        cache.deleteCache();

    }

    /**
     * Called from the fetcher thread. It ignores keys unregistered in the meantime and unchanged
     * values; otherwise it writes the value to memory and to disk.
     */
    void updateConfig(String key, String value) {
        synchronized (lock) {
            if (!entries.containsKey(key)) {
                return;
            }
            if (TextUtils.equals(value, entries.get(key).value)) {
                return;
            }

            entries.get(key).value = value;
            saveToCache(key, value);
        }
    }

    private void saveToCache(String key, String value) {
        cache.putValue(key, value);
    }

    private String loadFromCache(String key) {
        return cache.getValue(key);
    }

    public interface IOnConfigChangedListener {
        /**
         * Returning true routes onConfigChanged through the UI dispatcher; returning false runs it
         * on the fetcher thread.
         */
        boolean needUIThread();

        void onConfigChanged(String value);
    }

    public interface IConfigRequest {
        String doRequest();
    }
}
