/*
 * Counts activities that are started but not yet stopped, and reports changes to one listener.
 * onForeground fires when a start lifts the count from zero, and onBackground fires when a stop
 * brings it back to zero. register stores the listener and hooks the counting callbacks into the
 * Application; nothing is reported before it runs.
 */
package com.aliyun.alink.sdk.bonekit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ForegroundTracker {
    private volatile int foregroundCount = 0;
    private Listener listener;

    public void register(Application application, Listener listener) {
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    public interface Listener {
        void onBackground();

        void onForeground();
    }

    class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private LifecycleCallbacks() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (foregroundCount == 0) {
                if (listener != null) {
                    listener.onForeground();
                }
            }
            ++foregroundCount;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Example: A starts (count 1, onForeground), B starts (2), A stops (1), B stops (0,
            // onBackground). Switching activities keeps the count above zero, because Android
            // starts the new activity before stopping the old one.
            foregroundCount--;
            if (foregroundCount == 0) {
                if (listener != null) {
                    listener.onBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
