package com.taobao.speech.asr.internal.connector;

/**
 * The kind of poster the last session was built with.
 */
public class HttpGetQtEv {
    /**
     * Holds the factory default until setPosterType is called.
     */
    private static FrameDataPosterFactory.PosterType sPosterType = FrameDataPosterFactory.sDefaultPosterType;

    public static void setPosterType(FrameDataPosterFactory.PosterType posterType) {
        sPosterType = posterType;
    }
}
