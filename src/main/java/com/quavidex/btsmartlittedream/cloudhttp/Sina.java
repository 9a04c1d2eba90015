/*
 * Requests a user's profile with an access token and uid, then reports the outcome to the Handler
 * given at construction through MessageCallback, using the success and failure codes.
 */
package com.quavidex.btsmartlittedream.cloudhttp;

import android.os.Handler;

import com.quavidex.btsmartlittedream.bean.SinaInfo;
import com.quavidex.btsmartlittedream.cloudhttp.callback.MessageCallback;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpUrls;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * 新浪用户信息：成功 40018 {result: SinaInfo}，失败 40019
 */
public class Sina {
    private static final String TAG = "Sina";

    private Handler mHandler;

    public Sina(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public void getInfo(Oauth2AccessToken token) {
        Map<String, String> params = new HashMap<>();
        // Both values come from the token the caller passes in.
        params.put("access_token", token.getToken());
        params.put("uid", token.getUid());
        // Each call builds a new Retrofit client pointed at HOST_SINA_BASE.
        new Retrofit.Builder().baseUrl(HttpUrls.HOST_SINA_BASE).build()
                .create(RequestServices.class).getSinaInfo(params)
                .enqueue(new MessageCallback<SinaInfo>(mHandler, TAG, SinaInfo.class, 40018, 40019) {
                    @Override
                    protected boolean isValid(SinaInfo result) {
                        // A result whose id is still 0 is reported as not valid.
                        return result.getId() != 0;
                    }
                });
    }
}
