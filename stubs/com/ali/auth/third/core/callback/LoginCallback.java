// Stand-in for the Ali member (Taobao sign-in) SDK, not served: plain stand-in, no real sign-in.
package com.ali.auth.third.core.callback;

import com.ali.auth.third.core.model.Session;

public interface LoginCallback {
    void onSuccess(Session session);

    void onFailure(int code, String message);
}
