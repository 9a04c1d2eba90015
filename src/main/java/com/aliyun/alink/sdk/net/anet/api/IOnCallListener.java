package com.aliyun.alink.sdk.net.anet.api;

public interface IOnCallListener {
    void onSuccess(ARequest request, AResponse response);

    void onFailed(ARequest request, AError error);

    /**
     * True when the results must be delivered on the main thread.
     */
    boolean needUISafety();
}
