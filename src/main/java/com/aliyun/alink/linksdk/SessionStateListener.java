/*
 * Forwards session-effective and session-invalid events from the network layer to the given
 * SessionCallback. The stored business is not used here.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.downstream.DownStreamBusiness;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.INetSessionStateListener;

public class SessionStateListener implements INetSessionStateListener {
    final DownStreamBusiness business;
    final SessionCallback sessionCallback;

    public SessionStateListener(DownStreamBusiness business, SessionCallback sessionCallback) {
        this.business = business;
        this.sessionCallback = sessionCallback;
    }

    @Override
    public void onSessionEffective() {
        // sessionCallback is stored unchecked, so it must be non-null when either session event
        // arrives.
        this.sessionCallback.onSessionEffective();
    }

    @Override
    public void onSessionInvalid() {
        this.sessionCallback.onSessionInvalid();
    }

    /**
     * Need-login events are dropped and are not passed to the SessionCallback.
     */
    @Override
    public void onNeedLogin() {
    }
}
