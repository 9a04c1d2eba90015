package com.aliyun.alink.sdk.alirn;

import com.facebook.react.ReactInstanceManager;

/** Creates the instance's React context; posted to the UI thread by the builder. */
public class ManagerPostTask implements Runnable {

    final ReactInstanceWrapper.Builder builder;
    final ReactInstanceManager instanceManager;

    public ManagerPostTask(ReactInstanceWrapper.Builder builder, ReactInstanceManager instanceManager) {
        this.builder = builder;
        this.instanceManager = instanceManager;
    }

    @Override
    public void run() {
        // Marked before the call, so the mark times the start of context creation, not its end.
        StepTracer.getInstance().mark("createReactContext");
        instanceManager.createReactContextInBackground();
    }
}
