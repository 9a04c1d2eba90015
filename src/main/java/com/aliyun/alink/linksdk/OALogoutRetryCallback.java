/*
 * Reports the outcome of the single retried logout to the parent OALogoutCallback's callback. It
 * does not retry again, so a logout is tried at most twice.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;

class OALogoutRetryCallback implements LogoutCallback {
    final OALogoutCallback parent;

    OALogoutRetryCallback(OALogoutCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        if (this.parent.callback != null) {
            this.parent.callback.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if (this.parent.callback != null) {
            this.parent.callback.onFailure(code, message);
        }
    }
}
