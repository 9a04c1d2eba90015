package com.aliyun.alink.sdk.net.anet.persistentnet;

/**
 * Raised when a persistent request cannot be sent because the network is down.
 */
public class BadNetworkException extends Exception {
    public BadNetworkException() {
        super("network is not available");
    }
}
