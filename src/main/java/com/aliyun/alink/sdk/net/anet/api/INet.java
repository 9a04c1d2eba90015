/*
 * Network contract: asyncSend returns an AConnect, and retry takes one back.
 */
package com.aliyun.alink.sdk.net.anet.api;

public interface INet {
    AConnect asyncSend(ARequest request, IOnCallListener listener);

    void retry(AConnect connect);
}
