package com.aliyun.alink.sdk.alirn;

/** Result of one build of the factory. */
public interface ReactInstanceWrapperListener {
    void onReady(ReactInstanceWrapper wrapper);

    /**
     * Called with the code, message and exception from PreloadMessageHandler.
     */
    void onError(int code, String error, Exception e);
}
