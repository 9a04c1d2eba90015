/*
 * Bridges the OpenAccount login callback to an IAlinkLoginCallback. Success is forwarded without
 * the session object, while failure codes and messages pass through unchanged. A null inner
 * callback turns both into no-ops.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.aliyun.alink.business.account.OALoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class OpenAccountLoginCallback implements LoginCallback {
    final OALoginBusiness business;
    final IAlinkLoginCallback callback;

    public OpenAccountLoginCallback(OALoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess(OpenAccountSession openAccountSession) {
        // The OpenAccountSession is dropped here, so the inner callback learns only that the login
        // succeeded.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure(int i, String s) {
        if (callback != null) {
            callback.onFailure(i, s);
        }
    }
}
