// Stand-in for the Ali member (Taobao sign-in) SDK, not served: plain stand-in, no real sign-in.
// Init succeeds; sign-in (auth) is refused, so there is never a session; logout succeeds.
package com.ali.auth.third.core;

import android.content.Context;

import com.ali.auth.third.core.callback.InitResultCallback;
import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.config.Environment;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.ali.auth.third.login.callback.LogoutCallback;

public class MemberSDK {
    public static final int SIGN_IN_UNAVAILABLE = 10010;

    private static Environment environment = Environment.ONLINE;
    private static final LoginService loginService = new LoginService() {
        @Override
        public Session getSession() {
            return null;
        }

        @Override
        public boolean checkSessionValid() {
            return false;
        }

        @Override
        public void auth(LoginCallback callback) {
            // In this stub, auth always fails at once with its own code 10010 and no session is
            // ever created; the real SDK opens a Taobao sign-in flow.
            callback.onFailure(SIGN_IN_UNAVAILABLE, "Taobao sign-in is not available");
        }

        @Override
        public void logout(LogoutCallback callback) {
            callback.onSuccess();
        }
    };

    public static void setEnvironment(Environment env) {
        environment = env;
    }

    public static void init(Context context, InitResultCallback callback) {
        callback.onSuccess();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == LoginService.class) {
            return (T) loginService;
        }
        return null;
    }
}
