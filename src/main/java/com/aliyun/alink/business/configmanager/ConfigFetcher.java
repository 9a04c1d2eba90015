/*
 * Runs config requests one at a time on a dedicated background thread, in the order they are
 * posted. Each task calls the entry's request, and when the result is non-empty and differs from
 * the entry's value, it stores the result through the manager. It then notifies the listener,
 * either through the UI dispatcher or directly on this thread, as the listener asks.
 */
package com.aliyun.alink.business.configmanager;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

class ConfigFetcher {
    HandlerThread thread;
    Handler handler;

    public ConfigFetcher() {
        thread = new HandlerThread("config_fetcher");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void schedule(ConfigEntry entry) {
        FetchTask task = new FetchTask(entry);
        handler.post(task);
    }

    /**
     * Queues every entry registered with the back-to-front mode bit; it reads the manager
     * singleton, so that manager must already exist.
     */
    public void scheduleAll() {
        for (ConfigEntry entry : SimpleConfigManager.instance.autoConfigs) {
            schedule(entry);
        }
    }

    static class FetchTask implements Runnable {
        ConfigEntry entry;

        public FetchTask(ConfigEntry entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            // doRequest runs on the fetcher thread, so it may block without stalling the caller.
            String value = entry.requestHolder.doRequest();
            if (TextUtils.isEmpty(value)) {
                return;
            }
            // Skips the store and the notification when the value is unchanged; updateConfig
            // repeats this check under the lock.
            if (TextUtils.equals(entry.value, value)) {
                return;
            }
            SimpleConfigManager.instance.updateConfig(entry.key, value);
            if (entry.listenerHolder != null) {
                if (entry.listenerHolder.needUIThread()) {
                    SimpleConfigManager.instance.uiDispatcher.dispatch(entry);
                } else {
                    entry.listenerHolder.onConfigChanged(value);
                }
            }
        }
    }

}
