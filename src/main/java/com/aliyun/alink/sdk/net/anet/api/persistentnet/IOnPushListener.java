package com.aliyun.alink.sdk.net.anet.api.persistentnet;

public interface IOnPushListener {
    /**
     * Runs on the main thread or on the broadcasting thread, as chosen at registration.
     */
    void onCommand(String command);

    /**
     * Only commands for which this returns true reach onCommand.
     */
    boolean filter(String command);
}
