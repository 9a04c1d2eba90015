/*
 * Listener told when a connection is made and when it drops.
 */
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

public interface IConnectionStateListener {
    void onConnected();

    void onDisconnect();
}
