/*
 * Base for posters. It holds the session values passed in at construction and forwards results and
 * the end of recognition to the ConnectorCallback. Subclasses report through onNetResult and
 * onEnd, and both are dropped while no callback is set.
 */
package com.taobao.speech.asr.internal.connector;

import android.content.Context;

import com.taobao.speech.asr.RecParams;
import com.taobao.speech.asr.RecognizeListener;

/**
 * Session values of a poster and the hand-over of its results to the ConnectorCallback.
 */
public abstract class AbstractPostFrameData implements PostFrameInterface {
    protected String mAppKey;
    protected String mAppSec;
    protected String mUuid;
    protected String mToken;
    protected String mContextStr;
    protected String mFormat;
    protected int mType;
    protected RecParams mRecParams;
    private ConnectorCallback mCallback;

    public AbstractPostFrameData(Context context, String appkey, String appsec, String uuid, String token,
                                 String contextStr, String format, int type) {
        mAppKey = appkey;
        mAppSec = appsec;
        mUuid = uuid;
        mToken = token;
        mContextStr = contextStr;
        mFormat = format;
        mType = type;
    }

    /**
     * Values come from params, so mFormat stays null on this path, while the other constructor
     * leaves mRecParams null.
     */
    public AbstractPostFrameData(String appkey, String appsec, String uuid, RecParams params) {
        mAppKey = appkey;
        mAppSec = appsec;
        mUuid = uuid;
        mRecParams = params;
        mToken = params.mToken;
        mContextStr = params.mContextStr;
        mType = params.mType;
    }

    @Override
    public void setCallback(ConnectorCallback callback) {
        // Replacing the callback sends later results and end events to the new one.
        mCallback = callback;
    }

    protected void onNetResult(RecognizeListener.RecognizedResult result, int status, String msg) {
        if (mCallback != null) {
            mCallback.onRecognizeResult(result, status, msg);
        }
    }

    protected void onEnd() {
        if (mCallback != null) {
            mCallback.onRecognizeEnd();
        }
    }
}
