/*
 * Loads the category list with a GET whose query carries this device's ANDROID_ID, and posts the
 * result to a Handler as one Message. One shared instance is kept, and each getInstance call swaps
 * in the caller's Handler. Because the listeners read mHandler when the response arrives, a reply
 * to an earlier call goes to whichever Handler was set last. Success is what 20000 with the
 * category list under "list"; failure is what 20001.
 */
package com.quavidex.btsmartlittedream.cloudhttp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.bean.CloudCategoryResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class Categories {
    private static final String TAG = "Categories";

    private Handler mHandler;
    private String mRequestUrl;
    private Context mContext = null;
    private static Categories mInstance = null;

    public Categories(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only the first call's Context is kept; later calls reuse that instance and just replace the
     * Handler.
     */
    public synchronized static Categories getInstance(Context context, Handler handler) {
        if (null == mInstance) {
            mInstance = new Categories(context);
        }
        mInstance.setHandler(handler);
        return mInstance;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void getCategories() throws JSONException {
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The URL is rebuilt on every call so the current ANDROID_ID is used. The request captures
        // the string, so a later call overwriting the field does not change requests already
        // queued.
        mRequestUrl = "http://3rd.ximalaya.com/categories?i_am=XIMALAYA_APP_ID&icon_version=5&uni=" + uuid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        CloudCategoryResult result = new CloudCategoryResult();
                        Message mesg = new Message();
                        mesg.what = 20001;
                        Bundle data = new Bundle();
                        try {
                            result = gson.fromJson(response, CloudCategoryResult.class);
                            if (result.getRet() == 0) {
                                mesg.what = 20000;
                                data.putSerializable("list", (Serializable) result.getCategories());
                            }
                        } catch (Exception e) {
                            log("Exception: " + e.toString());
                        }
                        // Data is attached on every parse outcome, so a 20001 sent from here
                        // carries an empty Bundle, while the error listener's 20001 carries none.
                        mesg.setData(data);
                        mHandler.sendMessage(mesg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message mesg = new Message();
                mesg.what = 20001;
                mHandler.sendMessage(mesg);
            }
        });

        CSmartApplication.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
