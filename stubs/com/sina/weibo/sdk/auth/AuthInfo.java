// Stand-in for the Weibo SDK (not served), a sign-in service: the app key, redirect URL and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /**
     * All arguments are dropped here; the Weibo SDK keeps them for sign-in.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
