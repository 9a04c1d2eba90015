/*
 * Logs each transition of the React bridge between idle and busy, tagging every line with the
 * builder's bundleName so that logs from several instances can be told apart.
 */
package com.aliyun.alink.sdk.alirn;

import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;

/** Debug builds: logs the bridge going idle and busy. */
public class BridgeIdleListener implements NotThreadSafeBridgeIdleDebugListener {

    final ReactInstanceWrapper.Builder builder;

    public BridgeIdleListener(ReactInstanceWrapper.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onTransitionToBridgeIdle() {
        Logger.debug("BridgeIdleListener", "bridge idle: " + builder.bundleName);
    }

    @Override
    public void onTransitionToBridgeBusy() {
        Logger.debug("BridgeIdleListener", "bridge busy: " + builder.bundleName);
    }
}
