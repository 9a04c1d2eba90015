// Stand-in for the Alibaba OpenAccount SDK, not served: plain stand-in, no real sign-in.
package com.alibaba.sdk.android.openaccount;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;

public interface OauthService {
    void logout(Context context, LogoutCallback callback);
}
