/*
 * Forwards the OpenAccount init result to two listeners in turn. The per-call callback always
 * comes first. The OALoginBusiness's initCallback comes second, and only if it is set.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.sdk.android.openaccount.callback.InitResultCallback;
import com.aliyun.alink.business.account.OALoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class OALoginInitCallback implements InitResultCallback {
    final OALoginBusiness business;
    final IAlinkLoginCallback callback;

    public OALoginInitCallback(OALoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // Unlike the business's initCallback, the per-call callback is not null-checked, so
        // callers must always supply one.
        callback.onSuccess();
        if (business.initCallback != null) {
            business.initCallback.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String message) {
        callback.onFailure(code, message);
        if (business.initCallback != null) {
            business.initCallback.onFailure(code, message);
        }
    }
}
