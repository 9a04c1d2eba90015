/*
 * Result of a login, logout or session refresh: success, or a code and message.
 */
package com.aliyun.alink.business.login;

public interface IAlinkLoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
