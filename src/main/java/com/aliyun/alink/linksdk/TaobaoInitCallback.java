/*
 * Forwards a third-party auth SDK init result first to the per-call callback, which is not
 * null-checked and must be non-null. It then goes to TaobaoLoginBusiness's initCallback when that
 * is set. Codes and messages pass through unchanged.
 */
package com.aliyun.alink.linksdk;

import com.ali.auth.third.core.callback.InitResultCallback;
import com.aliyun.alink.business.account.TaobaoLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class TaobaoInitCallback implements InitResultCallback {
    final TaobaoLoginBusiness business;
    final IAlinkLoginCallback callback;

    public TaobaoInitCallback(TaobaoLoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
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
