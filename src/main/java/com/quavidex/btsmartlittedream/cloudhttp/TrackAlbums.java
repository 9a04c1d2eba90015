/*
 * Fetches one page of an album's track list from the Ximalaya open API with Volley and reports the
 * result to a Handler as a Message. A single shared instance holds the application context and the
 * latest caller's Handler, and each request captures that Handler when it starts. A reply with ret
 * 0 is mapped by Gson, and its page, total and tracks go into the message data. Anything else,
 * including a network error, produces the failure code.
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
import com.quavidex.btsmartlittedream.bean.CloudTrackEntity;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 喜马拉雅专辑声音列表：成功 20060 {pager, count, track}，失败 20061
 */
public class TrackAlbums {
    private static final String TAG = "TrackAlbums";

    private Handler mHandler;
    private Context mContext;
    private static TrackAlbums mInstance = null;

    private TrackAlbums(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    /**
     * 单例，每次调用换成调用方的 Handler
     */
    public static synchronized TrackAlbums getInstance(Context context, Handler handler) {
        if (mInstance == null) {
            // The application context is stored so that the singleton does not hold on to the
            // caller's Activity.
            mInstance = new TrackAlbums(context.getApplicationContext(), handler);
        }
        // The Handler is replaced on every call, so replies to requests started afterwards go to
        // the newest caller.
        mInstance.mHandler = handler;
        return mInstance;
    }

    public void getTracksbyAlbumId(int albumId, int page, int perPage) throws JSONException {
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The device's ANDROID_ID is sent as uni. Example: albumId 123, page 2 and perPage 20 give
        // .../albums/123/tracks?...&page=2&per_page=20&uni= followed by that id.
        String requestUrl = "http://3rd.ximalaya.com/albums/" + albumId + "/tracks?i_am=XIMALAYA_APP_ID&page=" + page + "&per_page=" + perPage + "&uni=" + uuid;
        log("getTracksbyAlbumId requestUrl = " + requestUrl);
        // Captured here so that a reply goes to the Handler that was current when the request
        // started, even if getInstance is called again before the reply arrives.
        final Handler handler = mHandler;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message mesg = new Message();
                        // Starts as the failure code and becomes 20060 only when ret is 0. An
                        // unparsable reply or a nonzero ret therefore still sends 20061, with an
                        // empty data bundle.
                        mesg.what = 20061;
                        Bundle data = new Bundle();
                        try {
                            AlbumTracksResult result = new Gson().fromJson(response, AlbumTracksResult.class);
                            if (result.ret == 0) {
                                mesg.what = 20060;
                                data.putInt("pager", result.page);
                                data.putInt("count", result.total_count);
                                data.putSerializable("track", result.tracks);
                            }
                        } catch (Exception e) {
                            log("Exception: " + e.toString());
                        }
                        mesg.setData(data);
                        handler.sendMessage(mesg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message mesg = new Message();
                // A network error sends the failure code with no data bundle set.
                mesg.what = 20061;
                handler.sendMessage(mesg);
            }
        });

        CSmartApplication.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    private static class AlbumTracksResult {
        int ret;
        int page;
        int total_count;
        /**
         * Pre-set to an empty list, so a reply without a tracks key still puts an empty list in
         * the message rather than null.
         */
        ArrayList<CloudTrackEntity> tracks = new ArrayList<>();
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
