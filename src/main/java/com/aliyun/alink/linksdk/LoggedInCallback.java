/*
 * Wraps a login callback so that the login business is told about a successful login before the
 * caller is. A null inner callback is allowed.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class LoggedInCallback implements IAlinkLoginCallback {
    final AlinkLoginBusiness business;
    final IAlinkLoginCallback callback;

    public LoggedInCallback(AlinkLoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // This runs before forwarding, so the business is notified even when no inner callback was
        // given.
        business.notifyLoginChanged(true);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        // A failure leaves the login state untouched and only passes the code and message on.
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }
}
