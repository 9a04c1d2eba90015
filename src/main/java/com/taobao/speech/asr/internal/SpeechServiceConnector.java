/*
 * Wraps one PostFrameInterface poster for a recognition session and relays its events through the
 * ConnectorCallback. startup must run first: it builds the poster, applies the host and context
 * string stored earlier, and creates the buffer that send fills. connectSocket hands that same
 * buffer to the poster, close asks the poster to send what is left and the end mark, and shutdown
 * drops both. After shutdown, send, connectSocket and close do nothing until the next startup. The
 * lifecycle calls share the connector's lock, while send takes only the buffer's lock.
 */
package com.taobao.speech.asr.internal;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.speech.asr.RecParams;
import com.taobao.speech.asr.internal.connector.ConnectorCallback;
import com.taobao.speech.asr.internal.connector.FrameDataPosterFactory;
import com.taobao.speech.asr.internal.connector.PostFrameInterface;
import com.taobao.speech.asr.internal.utils.JoyPrint;

import java.io.ByteArrayOutputStream;

/**
 * One recognition session with the speech service: startup builds the poster, send collects the
 * detected voice, connectSocket opens the connection that streams it, close marks the end of the
 * voice and shutdown drops the connection.
 */
public class SpeechServiceConnector {
    private static final String TAG = "SpeechServiceConnector";
    /**
     * Given to the factory only by the constructor that takes each value on its own; the RecParams
     * path does not pass it.
     */
    private static final String FORMAT = "opus";

    private final Context mContext;
    private final String mNlp;
    private final String mAppKey;
    private final String mAppSecret;
    private final String mUuid;
    private final String mToken;
    private final int mType;
    private final RecParams mRecParams;
    private final ConnectorCallback mCallback;
    private final FrameDataPosterFactory.PosterType mPosterType;
    private String mContextStr;
    private String mHost;

    private PostFrameInterface mPoster;
    private ByteArrayOutputStream mPostStream;

    public SpeechServiceConnector(Context context, String nlp, String appKey, String appSecret, String uuid,
                                  String token, String contextStr, int type, ConnectorCallback callback,
                                  FrameDataPosterFactory.PosterType posterType) {
        mContext = context;
        mNlp = nlp;
        mAppKey = appKey;
        mAppSecret = appSecret;
        mUuid = uuid;
        mToken = token;
        mContextStr = contextStr;
        mType = type;
        mRecParams = null;
        mCallback = callback;
        mPosterType = posterType;
    }

    public SpeechServiceConnector(String nlp, String appKey, String appSecret, RecParams params,
                                  ConnectorCallback callback, FrameDataPosterFactory.PosterType posterType) {
        mContext = params.mContext;
        mNlp = nlp;
        mAppKey = appKey;
        mAppSecret = appSecret;
        mUuid = params.mUUID;
        mToken = params.mToken;
        mContextStr = params.mContextStr;
        mType = params.mType;
        mRecParams = params;
        mCallback = callback;
        mPosterType = posterType;
    }

    /**
     * Stored so that startup can apply it to a poster built later, and forwarded at once if a
     * poster already exists.
     */
    public void setHost(String host) {
        mHost = host;
        if (mPoster != null) {
            mPoster.setHost(host);
        }
    }

    public void setContextStr(String contextStr) {
        mContextStr = contextStr;
        if (mPoster != null) {
            mPoster.setContextStr(contextStr);
        }
    }

    public synchronized boolean startup() {
        JoyPrint.d(TAG, "startup nlp " + mNlp);
        if (mRecParams != null) {
            // Copies the latest context string into RecParams because the factory reads it from
            // there, and setContextStr before startup only updates the field.
            mRecParams.mContextStr = mContextStr;
            mPoster = FrameDataPosterFactory.newInstance(mAppKey, mAppSecret, mUuid, mRecParams, mPosterType);
        } else {
            mPoster = FrameDataPosterFactory.newInstance(mContext, mAppKey, mAppSecret, mUuid, mToken,
                    mContextStr, FORMAT, mType, mPosterType);
        }
        // When the factory gives null, mPostStream stays null, so send keeps discarding audio and
        // onRecognizeStart is not fired.
        if (mPoster == null) {
            return false;
        }
        mPoster.setCallback(mCallback);
        // A null or empty host is skipped, so the poster keeps the host it was built with.
        if (!TextUtils.isEmpty(mHost)) {
            mPoster.setHost(mHost);
        }
        // 64 KiB is only the starting capacity; the stream grows as send appends voice.
        mPostStream = new ByteArrayOutputStream(64 * 1024);
        mCallback.onRecognizeStart();
        return true;
    }

    public void send(byte[] data, int length) {
        // The field is read once into a local, so a concurrent shutdown that nulls it cannot cause
        // a null dereference. Before startup or after shutdown the data is dropped.
        ByteArrayOutputStream stream = mPostStream;
        if (stream == null) {
            return;
        }
        // Locks the stream rather than the connector, so send never waits for startup,
        // connectSocket, close or shutdown to finish.
        synchronized (stream) {
            stream.write(data, 0, length);
        }
    }

    public synchronized void connectSocket() {
        if (mPoster != null) {
            mPoster.connect(mPostStream, false);
        }
    }

    public synchronized void close() {
        if (mPoster != null) {
            mPoster.sendTerminator();
        }
    }

    public synchronized void shutdown() {
        if (mPoster != null) {
            mPoster.disconnect();
            // Nulling the poster and the buffer makes later calls no-ops, and the next startup
            // builds fresh ones.
            mPoster = null;
        }
        mPostStream = null;
    }
}
