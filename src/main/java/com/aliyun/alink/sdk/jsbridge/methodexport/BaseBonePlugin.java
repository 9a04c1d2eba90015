package com.aliyun.alink.sdk.jsbridge.methodexport;

import android.content.Context;
import android.content.Intent;

import com.aliyun.alink.sdk.jsbridge.IJSBridge;

/**
 * Base of the JS bridge plug-ins: one instance per bridge, made on its first call.
 */
public abstract class BaseBonePlugin {

    protected Context context;

    protected IJSBridge jsBridge;

    /**
     * Called once by the bridge, right after the no-argument constructor and before any exported
     * method.
     */
    public void onInitialize(Context context, IJSBridge bridge) {
        this.context = context;
        this.jsBridge = bridge;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * BoneBridgeNative.destroy calls this, while dispatchOnDestroy calls onDestroy; both do
     * nothing by default.
     */
    public void destroy() {
    }
}
