package com.aliyun.alink.business.login;

import android.content.Context;

/**
 * The account system the Alink SDK signs in with (handed to AlinkSDK.init).
 */
public interface IAlinkLoginAdaptor {
    String getSessionID();

    String getUserID();

    String getNickName();

    String getAvatarUrl();

    boolean isLogin();

    String getAccountType();

    /**
     * The flag is passed through unchanged; AlinkLoginBusiness.refreshSession() with no arguments
     * sends 0.
     */
    void refreshSession(Context context, int flag, IAlinkLoginCallback callback);

    void setInitResultCallback(IAlinkLoginCallback callback);

    void login(Context context, IAlinkLoginCallback callback);

    void logout(Context context, IAlinkLoginCallback callback);
}
