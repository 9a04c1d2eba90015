/*
 * Marks the render step in the shared StepTracer, then attaches the instance manager to the root
 * view under appKey with the given launch options.
 */
package com.aliyun.alink.sdk.alirn;

import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

/** Starts the base app component in the pre-render root view, on the UI thread. */
public class RenderTask implements Runnable {

    final ReactInstanceWrapper.Builder builder;
    final ReactRootView rootView;
    final ReactInstanceManager instanceManager;
    final String appKey;
    final Bundle launchOptions;

    public RenderTask(ReactInstanceWrapper.Builder builder, ReactRootView rootView, ReactInstanceManager instanceManager, String appKey, Bundle launchOptions) {
        this.builder = builder;
        this.rootView = rootView;
        this.instanceManager = instanceManager;
        this.appKey = appKey;
        this.launchOptions = launchOptions;
    }

    @Override
    public void run() {
        // The mark is taken before startReactApplication, so it times when rendering began, not
        // when it finished.
        StepTracer.getInstance().mark("render");
        rootView.startReactApplication(instanceManager, appKey, launchOptions);
    }
}
