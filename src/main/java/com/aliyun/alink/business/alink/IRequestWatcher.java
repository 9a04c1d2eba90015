package com.aliyun.alink.business.alink;

/**
 * Sees (and may amend) every ALinkRequest before it is sent.
 */
public interface IRequestWatcher {
    void onRequest(ALinkRequest request);
}
