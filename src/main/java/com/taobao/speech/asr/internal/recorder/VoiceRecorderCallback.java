package com.taobao.speech.asr.internal.recorder;

public interface VoiceRecorderCallback {
    /**
     * Before the microphone opens; false cancels the recording.
     */
    boolean onRecorderStart();

    /**
     * The microphone is open; false stops the recording.
     */
    boolean onRecorderReady();

    void onRecorderStop();

    /**
     * Each call gets a new array of exactly the samples read.
     */
    void onRecorded(short[] wave);

    /**
     * error is ERROR_OPEN or ERROR_READ from VoiceRecorder.
     */
    void onRecordedFail(int error);
}
