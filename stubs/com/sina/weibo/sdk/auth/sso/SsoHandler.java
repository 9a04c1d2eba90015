// Stand-in for the Weibo SDK (not served), a sign-in service: no real sign-in, authorisation is refused.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage("-1", "Weibo sign-in not available"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
