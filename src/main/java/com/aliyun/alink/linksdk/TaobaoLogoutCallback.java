/*
 * Relays a third-party auth logout result to an IAlinkLoginCallback, passing failure code and
 * message through unchanged. Unlike OALogoutCallback, it makes no retry. Nothing happens when the
 * callback is null.
 */
package com.aliyun.alink.linksdk;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.aliyun.alink.business.account.TaobaoLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class TaobaoLogoutCallback implements LogoutCallback {
    final TaobaoLoginBusiness business;
    final IAlinkLoginCallback callback;

    public TaobaoLogoutCallback(TaobaoLoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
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
