/*
 * Runs the microphone on a thread created by start. record asks the callback whether to begin,
 * opens an AudioRecord, and asks again once recording. It then reads fixed-size buffers and passes
 * a copy of each to onRecorded until mStopped is set or a read fails. mStopped and mAudioRecord
 * are volatile because stop and immediateStop run on other threads. onRecorderStop fires once the
 * recorder has opened, whatever ends the loop, but not when onRecorderStart declines or opening
 * fails.
 */
package com.taobao.speech.asr.internal;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.taobao.speech.asr.internal.recorder.VoiceRecorderCallback;
import com.taobao.speech.asr.internal.utils.JoyPrint;

/**
 * Records 16-bit PCM from the microphone on its own thread and hands every buffer to the callback.
 */
public class VoiceRecorder {
    private static final String TAG = "VoiceRecorder";
    public static final int ERROR_OPEN = 1;
    public static final int ERROR_READ = 2;
    private static final int FRAME_MILLIS = 20;

    private final int mChannels;
    private final int mSampleRate;
    private final int mBytesPerSample;
    private final int mFramesPerRead;
    private final VoiceRecorderCallback mCallback;

    private volatile boolean mStopped = true;
    private volatile AudioRecord mAudioRecord;

    /**
     * @param channels      1 mono, 2 stereo
     * @param sampleRate    samples per second, e.g. 16000
     * @param bytesPerSample 2 for 16-bit PCM
     * @param framesPerRead 20 ms frames handed over per buffer
     */
    public VoiceRecorder(int channels, int sampleRate, int bytesPerSample, int framesPerRead,
                         VoiceRecorderCallback callback) {
        mChannels = channels;
        mSampleRate = sampleRate;
        mBytesPerSample = bytesPerSample;
        mFramesPerRead = framesPerRead;
        mCallback = callback;
    }

    public void start() {
        mStopped = false;
        new Thread(TAG) {
            @Override
            public void run() {
                record();
            }
        }.start();
    }

    /**
     * Stops after the buffer being read.
     */
    public void stop() {
        mStopped = true;
    }

    /**
     * Stops the microphone at once.
     */
    public void immediateStop() {
        mStopped = true;
        // The field is read once because the recording thread clears it before release. Stopping a
        // recorder that is already stopped or released can throw IllegalStateException, which is
        // only logged.
        AudioRecord record = mAudioRecord;
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException e) {
                JoyPrint.e(TAG, "stop: " + e);
            }
        }
    }

    private void record() {
        if (!mCallback.onRecorderStart()) {
            mStopped = true;
            return;
        }
        int channelConfig = mChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int encoding = mBytesPerSample == 1 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // Example: 16000 Hz mono with 5 frames per read gives 16000 * 20 / 1000 * 1 * 5 = 1600
        // samples per read.
        int samplesPerRead = mSampleRate * FRAME_MILLIS / 1000 * mChannels * mFramesPerRead;
        // At least the platform minimum, and room for four reads: 1600 samples * 2 bytes * 4 =
        // 12800 bytes in the example.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(mSampleRate, channelConfig, encoding),
                samplesPerRead * mBytesPerSample * 4);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, mSampleRate, channelConfig,
                    encoding, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                record = null;
            }
        } catch (Exception e) {
            record = null;
        }
        // This failure returns before the try, so onRecorderStop is not called.
        if (record == null) {
            mStopped = true;
            mCallback.onRecordedFail(ERROR_OPEN);
            return;
        }
        // Set only after a successful open, so immediateStop can reach the recorder. From here on,
        // the finally block stops and releases it whatever happens.
        mAudioRecord = record;
        try {
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                mCallback.onRecordedFail(ERROR_OPEN);
                return;
            }
            if (!mCallback.onRecorderReady()) {
                return;
            }
            short[] buffer = new short[samplesPerRead];
            while (!mStopped) {
                int read = record.read(buffer, 0, buffer.length);
                // A negative read after stop or immediateStop ends the loop without reporting
                // ERROR_READ.
                if (read < 0) {
                    if (!mStopped) {
                        mCallback.onRecordedFail(ERROR_READ);
                    }
                    break;
                }
                if (read > 0) {
                    // Copied because buffer is reused by the next read.
                    short[] wave = new short[read];
                    System.arraycopy(buffer, 0, wave, 0, read);
                    mCallback.onRecorded(wave);
                }
            }
        } finally {
            mStopped = true;
            // Cleared before release so a later immediateStop does not reach the released
            // recorder.
            mAudioRecord = null;
            try {
                record.stop();
            } catch (IllegalStateException e) {
                JoyPrint.e(TAG, "stop: " + e);
            }
            record.release();
            mCallback.onRecorderStop();
        }
    }
}
