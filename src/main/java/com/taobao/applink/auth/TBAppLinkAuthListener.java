package com.taobao.applink.auth;

/**
 * Result of a Taobao authorisation.
 */
public interface TBAppLinkAuthListener {
    /**
     * result holds the authorisation answer; reason explains a failure.
     */
    void onSuccess(String result);

    void onFailed(String reason);
}
