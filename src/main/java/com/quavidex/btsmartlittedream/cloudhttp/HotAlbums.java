/*
 * Requests one page of a category's hot albums filtered by tag, then sends the outcome to the
 * constructor's Handler. It builds a GET URL from the category id, the URL-encoded tag name, the
 * page, the page size and this device's ANDROID_ID. On ret 0 the Message is what 20050, with the
 * page number under "pager", the total count under "count" and the album list under "album". Parse
 * failures and transport errors send 20051. Each instance is created directly with its own
 * Handler.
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
import com.quavidex.btsmartlittedream.bean.CloudCategoryAlbumResult;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class HotAlbums {
    private static final String TAG = "HotAlbums";

    private Handler mHandler;
    private String mRequestUrl;
    private Context mContext = null;
    private static HotAlbums mInstance = null;

    public HotAlbums(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    /**
     * Paging values are passed through unchecked, so the server decides what page 0 or a negative
     * size means.
     */
    public void getHotAlbumsByTag(int categorieId, String tagName, int page, int perPage) throws JSONException {
        String TagCode = "";
        try {
            // Encoding turns spaces into '+' and escapes other reserved characters, so a tag like
            // "a b&c" becomes "a+b%26c" and cannot break the query. UTF-8 is always supported; if
            // encoding did fail, the tag would be sent empty.
            TagCode = URLEncoder.encode(tagName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        mRequestUrl = "http://3rd.ximalaya.com/categories/" + categorieId + "/hot_albums?i_am=XIMALAYA_APP_ID&tag=" + TagCode + "&page=" + page + "&per_page=" + perPage + "&uni=" + uuid;
        log("getHotAlbumsByTag mRequestUrl = " + mRequestUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Gson gson = new Gson();
                        Message mesg = new Message();
                        // Failure is preset; a null or unparsable body throws inside the try, and
                        // the message goes out as 20051 with an empty Bundle.
                        mesg.what = 20051;
                        Bundle data = new Bundle();
                        CloudCategoryAlbumResult result = new CloudCategoryAlbumResult();
                        try {
                            result = gson.fromJson(response, CloudCategoryAlbumResult.class);
                            if (result.getRet() == 0) {
                                mesg.what = 20050;
                                data.putInt("pager", result.getPage());
                                data.putInt("count", result.getTotal_count());
                                data.putSerializable("album", (Serializable) result.getAlbums());
                            }
                        } catch (Exception e) {
                            log("Exception: " + e.toString());
                        }
                        mesg.setData(data);
                        mHandler.sendMessage(mesg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message mesg = new Message();
                mesg.what = 20051;
                mHandler.sendMessage(mesg);
            }
        });

        CSmartApplication.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
