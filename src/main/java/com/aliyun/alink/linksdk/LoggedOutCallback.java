/*
 * Wraps a logout callback so that the login business is told the user is logged out before the
 * caller hears success. A null inner callback is allowed.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class LoggedOutCallback implements IAlinkLoginCallback {
    final AlinkLoginBusiness business;
    final IAlinkLoginCallback callback;

    public LoggedOutCallback(AlinkLoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // This runs before forwarding, so the business is notified even when no inner callback was
        // given.
        business.notifyLoginChanged(false);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        // A failed logout leaves the login state untouched and only passes the code and message
        // on.
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }
}
