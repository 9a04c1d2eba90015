/*
 * Forwards an OpenAccount login result to an IAlinkLoginCallback. Success discards the session and
 * calls onSuccess with no arguments. Failure passes code and message through unchanged. Both do
 * nothing when the callback is null.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.aliyun.alink.business.account.OALoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class OALoginCallback implements LoginCallback {
    final OALoginBusiness business;
    final IAlinkLoginCallback callback;

    public OALoginCallback(OALoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess(OpenAccountSession session) {
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if (this.callback != null) {
            this.callback.onFailure(code, message);
        }
    }
}
