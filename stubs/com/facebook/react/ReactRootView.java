// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** The view a React app component renders into. */
public class ReactRootView extends FrameLayout {

    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle launchOptions;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Unlike React Native, which asserts the UI thread and attaches only once the view has been
     * measured, this stub attaches at once on any thread.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle launchOptions) {
        if (this.reactInstanceManager != null) {
            throw new IllegalStateException("This root view has already been attached to a catalyst instance manager");
        }
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.launchOptions = launchOptions;
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
        reactInstanceManager.attachMeasuredRootView(this);
    }

    public void unmountReactApplication() {
        if (reactInstanceManager != null) {
            reactInstanceManager.detachRootView(this);
        }
    }

    String getJSModuleName() {
        return jsModuleName;
    }

    Bundle getLaunchOptions() {
        return launchOptions;
    }
}
