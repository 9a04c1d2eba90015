/*
 * Exposes a Taobao account login through the IAlinkLoginAdaptor interface by delegating every
 * operation to the LoginService obtained from MemberSDK. The user details (session id, user id,
 * nick, avatar) are read from whatever Session the service currently holds, and validity is judged
 * by checkSessionValid. init must run first: it sets the MemberSDK environment and then
 * initializes the SDK. Login, logout and init results reach the caller through the Taobao callback
 * wrappers, each built with this object and the caller's callback.
 */
package com.aliyun.alink.business.account;

import android.content.Context;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.config.Environment;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.linksdk.TaobaoInitCallback;
import com.aliyun.alink.linksdk.TaobaoLoginCallback;
import com.aliyun.alink.linksdk.TaobaoLogoutCallback;

/**
 * 淘宝登录业务
 */
public class TaobaoLoginBusiness implements IAlinkLoginAdaptor{
    /**
     * Stores only what setInitResultCallback receives; init does not read it and instead hands its
     * own callback argument to TaobaoInitCallback.
     */
    public IAlinkLoginCallback initCallback;
    @Override
    public String getSessionID() {
        // Each getter fetches the session again on every call rather than caching it, and returns
        // null when the service has no session.
        Session session =  MemberSDK.getService(LoginService.class).getSession();
        if(session != null){
            return session.openSid;
        }
        return null;
    }

    @Override
    public String getUserID() {
        Session session =  MemberSDK.getService(LoginService.class).getSession();
        if(session != null){
            return session.openId;
        }
        return null;
    }

    @Override
    public String getNickName() {
        Session session =  MemberSDK.getService(LoginService.class).getSession();
        if(session != null){
            return session.nick;
        }
        return null;
    }

    @Override
    public String getAvatarUrl() {
        Session session =  MemberSDK.getService(LoginService.class).getSession();
        if(session != null){
            return session.avatarUrl;
        }
        return null;
    }

    @Override
    public boolean isLogin() {
        return MemberSDK.getService(LoginService.class).checkSessionValid();
    }

    @Override
    public void refreshSession(Context context, int flag, IAlinkLoginCallback callback) {
        // The flag argument is not consulted. An invalid session starts the full auth flow, while
        // a valid one reports success at once on the calling thread.
        if(!MemberSDK.getService(LoginService.class).checkSessionValid()) {
            login(context,callback);
        }else{
            callback.onSuccess();
        }
    }

    public void init(Context context, Environment env, IAlinkLoginCallback callback) {
        //设置淘宝账户环境
        MemberSDK.setEnvironment(env);
        MemberSDK.init(context,new TaobaoInitCallback(this, callback));
    }

    @Override
    public void setInitResultCallback(IAlinkLoginCallback callback){
        this.initCallback = callback;
    }

    @Override
    public void login(Context context, IAlinkLoginCallback callback) {
        MemberSDK.getService(LoginService.class).auth(new TaobaoLoginCallback(this, callback));
    }

    @Override
    public void logout(Context context, IAlinkLoginCallback callback) {
        MemberSDK.getService(LoginService.class).logout(new TaobaoLogoutCallback(this, callback));
    }

    @Override
    public String getAccountType() {
        return "TAOBAO";
    }
}
