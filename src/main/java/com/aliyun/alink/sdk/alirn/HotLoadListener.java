package com.aliyun.alink.sdk.alirn;

/** Outcome of a hot load started by native code. */
public interface HotLoadListener {
    void onLoaded(String bundleUrl);

    /**
     * bundleUrl is the URL as requested, not the local file path.
     */
    void onFailed(String bundleUrl, Exception e);
}
