package com.quavidex.btsmartlittedream.cloudhttp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.btsmartlittedream.bean.WechatAccessToken;
import com.quavidex.btsmartlittedream.bean.WechatInfo;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpUrls;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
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

    private RequestServices service() {
        return new Retrofit.Builder().baseUrl(HttpUrls.HOST_WECHAT_BASE).build().create(RequestServices.class);
    }

    public void getAccessToken(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", APP_ID);
        params.put("secret", APP_SECRET);
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        service().getWechatAccessToken(params).enqueue(new ResultCallback<WechatAccessToken>(WechatAccessToken.class, 40020, 40021) {
            @Override
            boolean isValid(WechatAccessToken result) {
                return !TextUtils.isEmpty(result.getAccess_token());
            }
        });
    }

    public void getInfo(WechatAccessToken accessToken) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken.getAccess_token());
        params.put("openid", accessToken.getOpenid());
        service().getWechatInfo(params).enqueue(new ResultCallback<WechatInfo>(WechatInfo.class, 40022, 40023) {
            @Override
            boolean isValid(WechatInfo result) {
                return !TextUtils.isEmpty(result.getUnionid());
            }
        });
    }

    private abstract class ResultCallback<T extends Serializable> implements Callback<ResponseBody> {
        private final Class<T> type;
        private final int succ;
        private final int fail;

        ResultCallback(Class<T> type, int succ, int fail) {
            this.type = type;
            this.succ = succ;
            this.fail = fail;
        }

        abstract boolean isValid(T result);

        @Override
        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
            Message mesg = new Message();
            mesg.what = fail;
            try {
                if (response.isSuccessful() && response.body() != null) {
                    T result = new Gson().fromJson(response.body().string(), type);
                    if (result != null && isValid(result)) {
                        Bundle data = new Bundle();
                        data.putSerializable("result", result);
                        mesg.setData(data);
                        mesg.what = succ;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
            mHandler.sendMessage(mesg);
        }

        @Override
        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            Log.e(TAG, "onFailure: " + t);
            mHandler.sendEmptyMessage(fail);
        }
    }
}
