/*
 * Fetches the tags of one category by id with a GET that also carries this device's ANDROID_ID,
 * and reports back to a Handler through one Message. A single instance holds the first Context,
 * and each getInstance call replaces the Handler. Replies go to whatever Handler is current when
 * they arrive. A ret of 0 gives what 20040 with the tag list under "list"; any other ret, a parse
 * failure or a transport error gives 20041.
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
import com.quavidex.btsmartlittedream.bean.CloudCategoryTagResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class CategoriesTag {
    private static final String TAG = "CategoriesTag";

    private Handler mHandler;
    private String mRequestUrl;
    private Context mContext = null;
    private static CategoriesTag mInstance = null;

    public CategoriesTag(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Synchronized so two first callers cannot create two instances; the Handler swap happens on
     * every call, not just the first.
     */
    public synchronized static CategoriesTag getInstance(Context context, Handler handler) {
        if (null == mInstance) {
            mInstance = new CategoriesTag(context);
        }
        mInstance.setHandler(handler);
        return mInstance;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void getCategorieTagById(int categorieId) throws JSONException {
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The id goes into the path unchanged; for example, id 7 yields a path of
        // /categories/7/tags followed by the query.
        mRequestUrl = "http://3rd.ximalaya.com/categories/" + categorieId + "/tags?i_am=XIMALAYA_APP_ID&uni=" + uuid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Gson gson = new Gson();
                        Message mesg = new Message();
                        // Failure is preset so that a null or malformed body, whose getRet() call
                        // throws into the catch, still reaches the Handler as 20041.
                        mesg.what = 20041;
                        Bundle data = new Bundle();
                        CloudCategoryTagResult result = new CloudCategoryTagResult();
                        try {
                            result = gson.fromJson(response, CloudCategoryTagResult.class);
                            if (result.getRet() == 0) {
                                mesg.what = 20040;
                                data.putSerializable("list", (Serializable) result.getTags());
                            }
                        } catch (Exception e) {
                            log("Exception: " + e.toString());
                        }
                        // The Bundle is attached on every parse path; only the error listener
                        // sends a message with no data.
                        mesg.setData(data);
                        mHandler.sendMessage(mesg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message mesg = new Message();
                mesg.what = 20041;
                mHandler.sendMessage(mesg);
            }
        });

        CSmartApplication.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
