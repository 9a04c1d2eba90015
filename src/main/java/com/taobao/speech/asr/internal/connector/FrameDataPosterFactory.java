/*
 * Builds the PostFrameInterface that sends audio frames, choosing by PosterType. The Context
 * overload without a type reads sDefaultPosterType at call time and forwards to the typed
 * overload. The RecParams overload takes no Context and hands the parameters object to the poster.
 * Both typed overloads create a WebsocketPostFrameData for either enum constant, then pass the
 * chosen type to HttpGetQtEv.setPosterType before returning.
 */
package com.taobao.speech.asr.internal.connector;

import android.content.Context;

import com.taobao.speech.asr.RecParams;

public class FrameDataPosterFactory {

    public enum PosterType {
        HTTP_POSTER,
        WEBSOCKET_POSTER;
    }

    /**
     * Public and mutable, so assigning it changes the type for later calls of the short overload
     * only; posters already built are unaffected.
     */
    public static PosterType sDefaultPosterType=PosterType.WEBSOCKET_POSTER;
    /**
     * Create a frame data poster
     * @hide
     */
    public static PostFrameInterface newInstance(Context context, String appKey, String appSecret,
                                                 String uuid, String token, String contextStr, String format, int type) {
            return newInstance(context,appKey,appSecret,uuid,token,contextStr,format,type,sDefaultPosterType);
    }
    /**
     * Create a frame data poster
     * @hide
     */
    public static PostFrameInterface newInstance(Context context, String appKey, String appSecret,
                                                 String uuid, String token, String contextStr, String format,int type,PosterType posterType) {
        PostFrameInterface postFrameInterface= null;
        // A null posterType throws NullPointerException at this switch, before any poster or
        // setPosterType call.
        switch (posterType) {
            case WEBSOCKET_POSTER:
                postFrameInterface = new WebsocketPostFrameData(context,appKey,appSecret,uuid, token,contextStr,format,type);
                break;
            case HTTP_POSTER:
                postFrameInterface = new WebsocketPostFrameData(context,appKey,appSecret,uuid,token,contextStr,format,type);
                break;
            default:
                postFrameInterface = null;
                break;
        }
        // Runs after the switch, so HttpGetQtEv gets the type of the poster just built.
        HttpGetQtEv.setPosterType(posterType);
        return postFrameInterface;
    }

    /**
     * Create a frame data poster
     * @hide
     */
    public static PostFrameInterface newInstance(String appKey, String appSecret, String uuid, RecParams params, PosterType posterType) {
        PostFrameInterface postFrameInterface= null;
        switch (posterType) {
            case WEBSOCKET_POSTER:
                // Takes its settings from params instead of separate strings and a Context.
                postFrameInterface = new WebsocketPostFrameData(appKey,appSecret, uuid, params);
                break;
            case HTTP_POSTER:
                postFrameInterface = new WebsocketPostFrameData(appKey,appSecret, uuid, params);
                break;
            default:
                postFrameInterface = null;
                break;
        }
        HttpGetQtEv.setPosterType(posterType);
        return postFrameInterface;
    }

}
