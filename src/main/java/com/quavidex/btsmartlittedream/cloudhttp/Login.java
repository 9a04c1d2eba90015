/*
 * Signs a user in against the account server, reporting to the constructor's Handler. It uses
 * either a mobile number and password sent by Volley form POST, or a third-party account sent
 * through a Retrofit service. Both paths share one result mapping. Ret 0 sends what 40000 with the
 * parsed result under "result" and passes the raw response JSON to
 * SharePreferecnceUtils.setLoginInfo. Ret -1 sends 40001 with the result attached. Any other ret,
 * a parse exception or a network failure sends 40001 with no data.
 */
package com.quavidex.btsmartlittedream.cloudhttp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.bean.ServerRequestResult;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpReqManager;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;

public class Login {
    private static final String TAG = "ServerLogin";

    private Context mContext = null;
    private Handler mHandler;
    private String mRequestUrl = "http://account-server.example:9090/user/login";

    public Login(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    /**
     * Only the mobile number is logged; the password goes only into the form body built in
     * getParams.
     */
    public void serverLogin(final String mobile, final String passwords) throws JSONException {
        log("serverLogin: " + mRequestUrl);
        log("mobile = " + mobile);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log("serverLogin: response received");
                        Message mesg = new Message();
                        Bundle data = new Bundle();
                        mesg.what = 40001;
                        Gson gson = new Gson();
                        try {
                            // A body that parses to null, or one with no ret, throws on
                            // intValue(), leaving what at 40001 with no data.
                            ServerRequestResult result =gson.fromJson(response, ServerRequestResult.class);
                            if (result.getRet().intValue() == 0) {
                                mesg.what = 40000;
                                data.putSerializable("result", result);
                                mesg.setData(data);
                                // The raw response string is handed over, not the parsed object,
                                // so setLoginInfo receives the server's JSON text exactly as sent.
                                SharePreferecnceUtils.setLoginInfo(response);
                            } else if (result.getRet().intValue() == -1) {
                                mesg.what = 40001;
                                data.putSerializable("result", result);
                                mesg.setData(data);
                            }
                        } catch (Exception e) {
                            log("Exception: " + e.toString());
                        }
                        mHandler.sendMessage(mesg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message mesg = new Message();
                mesg.what = 40001;
                mHandler.sendMessage(mesg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> options = new HashMap<String, String>();
                options.put("mobile", mobile);
                options.put("password", passwords);
                return options;
            }
        };

        CSmartApplication.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Unlike serverLogin, this declares no checked exception, and the result comes back
     * asynchronously through Retrofit's Callback. A null name throws NullPointerException here
     * before any request is made, because the try only catches UnsupportedEncodingException.
     */
    public void thirdLogin(final int type,String openid,String name,String accesstoken){
        RequestServices service = HttpReqManager.createService(RequestServices.class);
        try{
            // The byte round trip leaves the text unchanged when the default charset is UTF-8, as
            // on Android. The URL encoding then turns, for example, "a b" into "a+b" before it is
            // passed to the service.
            name = URLEncoder.encode(new String(name.getBytes("UTF-8")),"UTF-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // enqueue runs the call off the calling thread, and Retrofit invokes exactly one of
        // onResponse or onFailure.
        service.postThirdLogin(14,openid,type,name,accesstoken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Gson gson = new Gson();
                Message mesg = new Message();
                Bundle data = new Bundle();
                mesg.what = 40001;
                try {
                     // For a non-2xx response Retrofit leaves body() null, so this throws into the
                     // catch and the Handler gets 40001 without data.
                     String strResult = response.body().string();
                        log("thirdLogin: response received");
                        ServerRequestResult result = gson.fromJson(strResult, ServerRequestResult.class);
                        if (result.getRet().intValue() == 0) {
                            mesg.what = 40000;
                            data.putSerializable("result", result);
                            mesg.setData(data);
                            SharePreferecnceUtils.setLoginInfo(strResult);
                        } else if (result.getRet().intValue() == -1) {
                            mesg.what = 40001;
                            data.putSerializable("result", result);
                            mesg.setData(data);
                        }
                } catch (Exception e) {
                    log("e: "+e.toString());
                }
                mHandler.sendMessage(mesg);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                log("thirdLogin>>>onFailure: " + e.toString());
                Message mesg = new Message();
                mesg.what = 40001;
                mHandler.sendMessage(mesg);
            }
        });
    }
    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
