// Stand-in for the Alibaba OpenAccount SDK, not served: plain stand-in, no real sign-in.
package com.alibaba.sdk.android.openaccount.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
