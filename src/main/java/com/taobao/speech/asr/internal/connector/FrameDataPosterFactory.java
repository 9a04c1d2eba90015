package com.taobao.speech.asr.internal.connector;

import android.content.Context;

import com.taobao.speech.asr.RecParams;

public class FrameDataPosterFactory {

    public enum PosterType {
        HTTP_POSTER,
        WEBSOCKET_POSTER;
    }

    /**
     * Used by the overload without a poster type; changing it affects every later call there.
     */
    public static PosterType sDefaultPosterType=PosterType.WEBSOCKET_POSTER;
    /**
     * Create a frame data poster
     * @hide
     */
    public static PostFrameInterface newInstance(Context context, String appKey, String token,
                                                 String url, String sessionId, String format, String sampleRate, int frameSize) {
            return newInstance(context,appKey,token,url,sessionId,format,sampleRate,frameSize,sDefaultPosterType);
    }
    /**
     * Create a frame data poster
     * @hide
     */
    public static PostFrameInterface newInstance(Context context, String appKey, String token,
                                                 String url, String sessionId, String format, String sampleRate,int frameSize,PosterType posterType) {
        PostFrameInterface postFrameInterface= null;
        switch (posterType) {
            case WEBSOCKET_POSTER:
                postFrameInterface = new WebsocketPostFrameData(context,appKey,token,url, sessionId,format,sampleRate,frameSize);
                break;
            case HTTP_POSTER:
                // HTTP_POSTER also builds a WebsocketPostFrameData, so both types give the same
                // poster class.
                postFrameInterface = new WebsocketPostFrameData(context,appKey,token,url,sessionId,format,sampleRate,frameSize);
                break;
            default:
                // Unreachable for current enum values; a null posterType throws in the switch
                // before this point.
                postFrameInterface = null;
                break;
        }
        // Records the requested type even when both cases build the same poster class.
        HttpGetQtEv.setPosterType(posterType);
        return postFrameInterface;
    }

    /**
     * Create a frame data poster
     * @hide
     */
    public static PostFrameInterface newInstance(String appKey, String token, String sessionId, RecParams prams, PosterType posterType) {
        PostFrameInterface postFrameInterface= null;
        switch (posterType) {
            case WEBSOCKET_POSTER:
                postFrameInterface = new WebsocketPostFrameData(appKey,token, sessionId, prams);
                break;
            case HTTP_POSTER:
                postFrameInterface = new WebsocketPostFrameData(appKey,token, sessionId, prams);
                break;
            default:
                postFrameInterface = null;
                break;
        }
        HttpGetQtEv.setPosterType(posterType);
        return postFrameInterface;
    }

}
