/*
 * Runs keyword searches for tracks or albums against a remote search service through the
 * application's Volley request queue, and reports each outcome to the caller's Handler as one
 * Message. Both public methods go through search, which differs only by the path segment ("tracks"
 * or "albums") and the pair of what codes to send. A successful reply carries pager, count and a
 * list under "track" or "album". Any other outcome sends a message with only the fail code: a
 * non-zero ret, a reply that cannot be parsed, or a Volley error.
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
import com.quavidex.btsmartlittedream.bean.CloudAlbumsEntity;
import com.quavidex.btsmartlittedream.bean.TrackEntity;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 喜马拉雅搜索：声音 20060 {pager, count, track} / 20061，专辑 20050 {pager, count, album} / 20051
 */
public class TrackSearch {
    private static final String TAG = "TrackSearch";

    /**
     * Receives one Message per search call, from either onResponse or onErrorResponse.
     */
    private Handler mHandler;
    private Context mContext;

    public TrackSearch(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    public void getTrackSearch(String keyword, int page, int perPage) throws JSONException {
        search("tracks", keyword, page, perPage, 20060, 20061);
    }

    public void getAlbumSearch(String keyword, int page, int perPage) throws JSONException {
        search("albums", keyword, page, perPage, 20050, 20051);
    }

    /**
     * The type string is placed in the request path and also picks the Bundle key on success, so
     * it must be exactly "tracks" or "albums"; any other value is sent as-is and treated as an
     * album reply.
     */
    private void search(final String type, String keyword, int page, int perPage, final int succ, final int fail) throws JSONException {
        String keywordCode = "";
        // Every Java platform must support UTF-8, so in practice the catch never runs. Encoding
        // turns a space into + and each Chinese character into its %XX UTF-8 bytes.
        try {
            keywordCode = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The device's ANDROID_ID is sent as the uni query parameter.
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String requestUrl = "http://3rd.ximalaya.com/search/" + type + "?i_am=XIMALAYA_APP_ID&q=" + keywordCode + "&page=" + page + "&per_page=" + perPage + "&uni=" + uuid;
        log("search requestUrl = " + requestUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        // The message starts as a failure, so a non-zero ret or any exception
                        // below still reports fail, with an empty Bundle.
                        Message mesg = new Message();
                        mesg.what = fail;
                        Bundle data = new Bundle();
                        try {
                            // Gson returns null for an empty reply. Reading result.ret then
                            // throws, and the catch turns that into a fail message. When a list
                            // key is absent from the JSON, the field keeps its initial empty list.
                            SearchResult result = new Gson().fromJson(response, SearchResult.class);
                            // ret 0 marks success. For example, a reply with ret 0, page 2 and
                            // total_count 57 sends succ with pager=2 and count=57.
                            if (result.ret == 0) {
                                mesg.what = succ;
                                data.putInt("pager", result.page);
                                data.putInt("count", result.total_count);
                                if ("tracks".equals(type)) {
                                    data.putSerializable("track", result.tracks);
                                } else {
                                    data.putSerializable("album", result.albums);
                                }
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
                mesg.what = fail;
                mHandler.sendMessage(mesg);
            }
        });

        CSmartApplication.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Gson target for the reply. Field names must match the JSON keys exactly, including
     * total_count.
     */
    private static class SearchResult {
        int ret;
        int page;
        int total_count;
        ArrayList<TrackEntity> tracks = new ArrayList<>();
        ArrayList<CloudAlbumsEntity> albums = new ArrayList<>();
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
