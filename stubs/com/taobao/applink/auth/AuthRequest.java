// Stand-in for the Taobao AppLink SDK's authorisation request (com.taobao.applink, not served):
// Taobao authorisation can't be had, so every request is refused.
package com.taobao.applink.auth;

/**
 * Asks Taobao to authorise the app key. Taobao sign-in is not available to this app, so every
 * request is refused.
 */
public class AuthRequest {
    public static final String REASON_UNAVAILABLE = "taobao authorization unavailable";

    private final TBAppLinkAuthListener listener;

    public AuthRequest(TBAppLinkAuthListener listener) {
        this.listener = listener;
    }

    public void authorize(String appKey) {
        listener.onFailed(REASON_UNAVAILABLE);
    }
}
