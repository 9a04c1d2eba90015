/*
 * Relays an OpenAccount logout result to an IAlinkLoginCallback. A failed logout is retried once
 * before anything is reported.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.sdk.android.openaccount.OauthService;
import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;
import com.alibaba.sdk.android.pluto.Pluto;
import com.aliyun.alink.business.account.OALoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class OALogoutCallback implements LogoutCallback {
    final OALoginBusiness business;
    final IAlinkLoginCallback callback;

    public OALogoutCallback(OALoginBusiness business, IAlinkLoginCallback callback) {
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
        // The OauthService is looked up from Pluto at failure time. If it is found, logout runs
        // again and OALogoutRetryCallback reports that second outcome, and the first code and
        // message are dropped. They reach the callback only when no service is found.
        OauthService service = (OauthService) Pluto.DEFAULT_INSTANCE.getBean(OauthService.class);
        if (service != null) {
            service.logout(null, new OALogoutRetryCallback(this));
        } else if (this.callback != null) {
            this.callback.onFailure(code, message);
        }
    }
}
