// Stand-in for the Ali member (Taobao sign-in) SDK, not served: plain stand-in, no real sign-in.
package com.ali.auth.third.core.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
