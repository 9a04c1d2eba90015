/*
 * Asks the account server to issue a verification code for a mobile number and code type, using a
 * form POST through the shared Volley queue, then tells the constructor's Handler the result.
 * Success is what 40002 and failure is 40003. Unlike the login calls, the parsed result is
 * attached under "result" both for a success and for a non-zero return, so the receiver can read
 * the server's code either way. Only a parse exception or a transport error sends 40003 without
 * data.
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
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class CheckCode {
    private static final String TAG = "CheckCode";

    private Context mContext = null;
    private Handler mHandler;
    private String mRequestUrl = "http://account-server.example:9090/user/checkCode";

    public CheckCode(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    /**
     * mobile and type are final so the anonymous getParams can read them when Volley builds the
     * body, which happens after this method has returned.
     */
    public void getCodeReq(final String mobile, final String type) throws JSONException {
        log("getCodeReq: " + mRequestUrl);
        log("mobile = " + mobile);
        log("type = " + type);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message mesg = new Message();
                        Bundle data = new Bundle();
                        mesg.what = 40003;
                        Gson gson = new Gson();
                        ServerRequestResult result = new ServerRequestResult();
                        try {
                            // getRet() is read with intValue(), so a null ret, or a null result
                            // from an empty body, throws and the catch leaves what at 40003 with
                            // no data.
                            result = gson.fromJson(response, ServerRequestResult.class);
                            // a return code of -4 is treated as success as well
                            if (result.getRet().intValue() == 0 || result.getRet().intValue() == -4) {
                                mesg.what = 40002;
                            } else {
                                mesg.what = 40003;
                            }
                            // For example, ret 3 sends 40003 and ret -4 sends 40002, both with the
                            // result attached.
                            data.putSerializable("result", result);
                            mesg.setData(data);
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
                mesg.what = 40003;
                mHandler.sendMessage(mesg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> options = new HashMap<String, String>();
                options.put("mobile", mobile);
                options.put("type", type);
                return options;
            }
        };

        CSmartApplication.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
