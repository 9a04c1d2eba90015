package com.aliyun.alink.business.configmanager;

import android.os.Handler;
import android.os.Looper;

/**
 * Tells a config's listener its new value on the main thread.
 */
class UiDispatcher {
    private final Handler handler = new Handler(Looper.getMainLooper());

    void dispatch(final ConfigEntry entry) {
        final String value = entry.value;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (entry.listenerHolder != null) {
                    entry.listenerHolder.onConfigChanged(value);
                }
            }
        });
    }
}
