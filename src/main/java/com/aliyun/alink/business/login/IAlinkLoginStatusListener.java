/*
 * Told by AlinkLoginBusiness.notifyLoginChanged whenever the login state is reported.
 */
package com.aliyun.alink.business.login;

public interface IAlinkLoginStatusListener {
    void onLoginChanged(boolean isLogin);
}
