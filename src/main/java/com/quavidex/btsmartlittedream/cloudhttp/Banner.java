/*
 * Fetches banner data with a form-encoded POST through the application-wide Volley queue and
 * reports the outcome to the Handler given to the constructor as one Message. Volley calls one of
 * the two listeners. The success listener parses the body with Gson and sends what 40014, with the
 * parsed result under "result", only when its ret is 0. Every other outcome, including a parse
 * error or a transport error, sends what 40015 with no data.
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
import com.quavidex.btsmartlittedream.bean.BannerRequestResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class Banner {
    private static final String TAG = "Banner";

    private Handler mHandler;
    /**
     * The endpoint is set once here and is not assigned again anywhere in this class.
     */
    private String mRequestUrl = "http://banner-server.example:6699/files/ad";
    private Context mContext = null;

    public Banner(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Returns as soon as the request is queued; the result arrives later on the Handler, so
     * callers must wait for message 40014 or 40015 rather than read anything here.
     */
    public void getBanner() throws JSONException {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message mesg = new Message();
                        Bundle data = new Bundle();
                        // Failure is the default so that a null parse result, whose getRet() call
                        // then throws into the catch, still reaches the Handler as 40015.
                        mesg.what = 40015;
                        Gson gson = new Gson();
                        BannerRequestResult result = new BannerRequestResult();
                        try {
                            result = gson.fromJson(response, BannerRequestResult.class);
                            if (result.getRet() == 0) {
                                mesg.what = 40014;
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
                mesg.what = 40015;
                mHandler.sendMessage(mesg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> options = new HashMap<String, String>();
                // Volley calls getParams when it builds the body and form-encodes this map, so the
                // server receives num=2 and companyType=14 as form fields.
                options.put("num", "2");
                options.put("companyType", "14");
                return options;
            }
        };

        CSmartApplication.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
