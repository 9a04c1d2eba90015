/*
 * Adapts connection-state callbacks from the network layer, forwarding only disconnects to the
 * DisconnectCallback; connect events are ignored, and the stored business is not used here.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.downstream.DownStreamBusiness;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IConnectionStateListener;

public class DownStreamConnectionListener implements IConnectionStateListener {
    final DownStreamBusiness business;
    final DisconnectCallback callback;

    public DownStreamConnectionListener(final DownStreamBusiness business,
                                        final DisconnectCallback callback) {
        this.business = business;
        this.callback = callback;
    }
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnect() {
        // callback is stored unchecked, so a null callback fails here on the first disconnect.
        this.callback.onDisconnect();
    }
}
