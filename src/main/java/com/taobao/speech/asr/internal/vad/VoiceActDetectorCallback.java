/*
 * Receives the voice start, the detected PCM bytes and the voice end from voice detection.
 */
package com.taobao.speech.asr.internal.vad;

public interface VoiceActDetectorCallback {
    void onVoiceStart();

    void onVoiceValue(int value);

    void onVoiceEnd();

    void onVoiceDetected(byte[] buf, int bytesRead);
}
