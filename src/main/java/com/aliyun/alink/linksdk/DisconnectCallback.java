/*
 * Callback with one no-argument method, onDisconnect, and no result data.
 */
package com.aliyun.alink.linksdk;

public interface DisconnectCallback {
    void onDisconnect();
}
