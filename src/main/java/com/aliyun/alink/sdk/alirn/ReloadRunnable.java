/*
 * When run, calls the adapter's current reloadHandler and does nothing if none is set. The handler
 * is read at run time, not at construction.
 */
package com.aliyun.alink.sdk.alirn;

import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;

/** Runs a plug-in's reload request on the UI thread. */
public class ReloadRunnable implements Runnable {

    final BoneBridge.JsBridgeAdapter adapter;

    public ReloadRunnable(BoneBridge.JsBridgeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        BoneBridge.ReloadHandler handler = adapter.reloadHandler;
        if (handler != null) {
            handler.reload();
        }
    }
}
