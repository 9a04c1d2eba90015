package com.quavidex.btsmartlittedream.cloudhttp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.quavidex.btsmartlittedream.bean.SinaInfo;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpUrls;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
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
        params.put("access_token", token.getToken());
        params.put("uid", token.getUid());
        new Retrofit.Builder().baseUrl(HttpUrls.HOST_SINA_BASE).build()
                .create(RequestServices.class).getSinaInfo(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        Message mesg = new Message();
                        mesg.what = 40019;
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                SinaInfo info = new Gson().fromJson(response.body().string(), SinaInfo.class);
                                if (info != null && info.getId() != 0) {
                                    Bundle data = new Bundle();
                                    data.putSerializable("result", info);
                                    mesg.setData(data);
                                    mesg.what = 40018;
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
                        mHandler.sendEmptyMessage(40019);
                    }
                });
    }
}
