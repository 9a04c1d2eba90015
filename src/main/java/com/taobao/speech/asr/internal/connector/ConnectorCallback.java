package com.taobao.speech.asr.internal.connector;

import com.taobao.speech.asr.RecognizeListener;

/**
 * Reports the progress of one poster session; it is given through PostFrameInterface.setCallback.
 */
public interface ConnectorCallback {
    void onRecognizeStart();

    /**
     * @param status 1 a result, 0 done, -1 nothing recognised, -4 voice sent but no answer
     */
    void onRecognizeResult(RecognizeListener.RecognizedResult result, int status, String msg);

    void onRecognizeEnd();
}
