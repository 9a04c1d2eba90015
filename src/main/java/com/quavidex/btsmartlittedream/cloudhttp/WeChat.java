/*
 * Performs the two-step authorization with the WeChat service and posts each result to the Handler
 * through MessageCallback. The steps run in order: getInfo needs the WechatAccessToken delivered
 * in the 40020 message from getAccessToken, because it reads that token's access_token and openid.
 * Each request builds a new Retrofit service against HttpUrls.HOST_WECHAT_BASE.
 */
package com.quavidex.btsmartlittedream.cloudhttp;

import android.os.Handler;
import android.text.TextUtils;

import com.quavidex.btsmartlittedream.bean.WechatAccessToken;
import com.quavidex.btsmartlittedream.bean.WechatInfo;
import com.quavidex.btsmartlittedream.cloudhttp.callback.MessageCallback;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpUrls;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * 微信授权：access token 40020 {result: WechatAccessToken} / 40021，用户信息 40022 {result: WechatInfo} / 40023
 */
public class WeChat {
    private static final String TAG = "WeChat";

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    private Handler mHandler;

    public WeChat(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * A new Retrofit instance is built on every call. No converter is added, which fits
     * MessageCallback receiving a raw ResponseBody and parsing the JSON itself.
     */
    private RequestServices service() {
        return new Retrofit.Builder().baseUrl(HttpUrls.HOST_WECHAT_BASE).build().create(RequestServices.class);
    }

    /**
     * code is the authorization code obtained beforehand. It is exchanged together with the app
     * credentials for a token.
     */
    public void getAccessToken(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", APP_ID);
        params.put("secret", APP_SECRET);
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        service().getWechatAccessToken(params).enqueue(new MessageCallback<WechatAccessToken>(mHandler, TAG, WechatAccessToken.class, 40020, 40021) {
            @Override
            protected boolean isValid(WechatAccessToken result) {
                return !TextUtils.isEmpty(result.getAccess_token());
            }
        });
    }

    public void getInfo(WechatAccessToken accessToken) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken.getAccess_token());
        params.put("openid", accessToken.getOpenid());
        service().getWechatInfo(params).enqueue(new MessageCallback<WechatInfo>(mHandler, TAG, WechatInfo.class, 40022, 40023) {
            @Override
            protected boolean isValid(WechatInfo result) {
                return !TextUtils.isEmpty(result.getUnionid());
            }
        });
    }
}
