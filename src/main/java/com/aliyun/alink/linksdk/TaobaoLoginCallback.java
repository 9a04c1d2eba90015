/*
 * Adapts a third-party auth login result to an IAlinkLoginCallback. The Session is discarded on
 * success, and failure code and message are passed through. Nothing happens when the callback is
 * null.
 */
package com.aliyun.alink.linksdk;

import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.aliyun.alink.business.account.TaobaoLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class TaobaoLoginCallback implements LoginCallback {
    final TaobaoLoginBusiness business;
    final IAlinkLoginCallback callback;

    public TaobaoLoginCallback(TaobaoLoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Session session) {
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
