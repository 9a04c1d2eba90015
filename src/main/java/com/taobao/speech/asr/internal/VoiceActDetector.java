/*
 * Splits incoming samples into 320-sample frames and rates each frame's loudness. Before the voice
 * starts, each frame goes into a rolling lead-in. The first loud frame moves the lead-in into the
 * voice, and each later frame is appended too, until a run of quiet frames or the time limit ends
 * it. Samples too few for a frame are carried to the next update. Once the voice has ended, update
 * ignores input until open or reset clears the state.
 */
package com.taobao.speech.asr.internal;

import com.taobao.speech.asr.internal.utils.JoyPrint;
import com.taobao.speech.asr.internal.vad.VoiceActDetectorCallback;

import java.io.ByteArrayOutputStream;

/**
 * Voice activity detection on 16 kHz 16-bit mono PCM in 20 ms frames. The voice from its start
 * (with a short lead-in) is handed on as little-endian PCM bytes; a run of quiet frames after the
 * voice, or the maximum record time, ends it.
 */
public class VoiceActDetector {
    private static final String TAG = "VoiceActDetector";
    private static final int SAMPLE_RATE = 16000;
    /**
     * 16000 / 50 = 320 samples, which is 20 ms, or 640 bytes once converted.
     */
    private static final int FRAME_SAMPLES = SAMPLE_RATE / 50;
    private static final int FRAME_MILLIS = 20;
    /**
     * Keeps up to 10 frames, 200 ms, of audio from before the first loud frame so the onset of the
     * voice is kept.
     */
    private static final int LEAD_IN_FRAMES = 10;

    /**
     * VAD parameter: level (0-100) under which a frame counts as quiet.
     */
    public static final int PARAM_MUTE_VALUE = 2;

    /**
     * Milliseconds recorded before a pause may end the voice.
     */
    public static int minRecordTime = 1000;
    /**
     * Milliseconds after which the voice is ended whatever is heard.
     */
    public static int maxRecordTime = 10000;

    private final VoiceActDetectorCallback mCallback;
    /**
     * With the default of 40 quiet frames, 800 ms of quiet ends the voice.
     */
    private int mMuteGate = 40;
    /**
     * Default level 50. By the level formula, a frame is quiet when its RMS is below about 316,
     * which is 10 to the power 2.5.
     */
    private int mMuteValue = 50;

    private boolean mOpened;
    private boolean mVoiceStarted;
    private boolean mVoiceEnded;
    private int mMuteFrames;
    private int mFrames;
    private int mVoiceValue;
    private short[] mPending = new short[0];
    private final ByteArrayOutputStream mLeadIn = new ByteArrayOutputStream();
    private final ByteArrayOutputStream mVoice = new ByteArrayOutputStream();

    public VoiceActDetector(VoiceActDetectorCallback callback) {
        mCallback = callback;
    }

    public synchronized void open() {
        mOpened = true;
        reset();
    }

    /**
     * Clears the audio buffers but keeps the state flags; update ignores input until open, which
     * resets them.
     */
    public synchronized void close() {
        mOpened = false;
        mPending = new short[0];
        mLeadIn.reset();
        mVoice.reset();
    }

    public synchronized void reset() {
        mVoiceStarted = false;
        mVoiceEnded = false;
        mMuteFrames = 0;
        mFrames = 0;
        mVoiceValue = 0;
        mPending = new short[0];
        mLeadIn.reset();
        mVoice.reset();
    }

    /**
     * @param gate quiet 20 ms frames that end the voice
     */
    public synchronized void setMuteGate(int gate) {
        mMuteGate = gate;
    }

    public synchronized void setVADParam(int param, int value) {
        if (param == PARAM_MUTE_VALUE) {
            mMuteValue = value;
        }
    }

    public synchronized int getVoiceValue() {
        return mVoiceValue;
    }

    /**
     * Milliseconds of audio seen since the last reset.
     */
    public synchronized int getRecordTime() {
        // Counts every frame since reset, the quiet lead-in included, so minRecordTime and
        // maxRecordTime are measured from the first frame, not from the voice start.
        return mFrames * FRAME_MILLIS;
    }

    /**
     * The voice detected so far, as PCM bytes.
     */
    public synchronized byte[] getObject() {
        return mVoice.toByteArray();
    }

    public void update(short[] wave) {
        if (wave == null) {
            return;
        }
        boolean start = false;
        boolean end = false;
        // Filled under the lock and delivered after the lock is released, so callbacks run without
        // holding the detector's lock. They arrive in the order start, detected bytes, end.
        ByteArrayOutputStream detected = new ByteArrayOutputStream();
        synchronized (this) {
            if (!mOpened || mVoiceEnded) {
                return;
            }
            // Example: 180 pending samples plus a 500-sample wave give 680 samples, which make two
            // frames and leave 40 samples carried over.
            short[] samples = new short[mPending.length + wave.length];
            System.arraycopy(mPending, 0, samples, 0, mPending.length);
            System.arraycopy(wave, 0, samples, mPending.length, wave.length);
            int offset = 0;
            while (samples.length - offset >= FRAME_SAMPLES && !mVoiceEnded) {
                byte[] frame = toBytes(samples, offset, FRAME_SAMPLES);
                mVoiceValue = level(samples, offset, FRAME_SAMPLES);
                offset += FRAME_SAMPLES;
                mFrames++;
                boolean quiet = mVoiceValue < mMuteValue;
                if (!mVoiceStarted) {
                    mLeadIn.write(frame, 0, frame.length);
                    // Past 10 frames (6400 bytes), the oldest frame is dropped, so the newest 10
                    // are kept, the current one included.
                    if (mLeadIn.size() > LEAD_IN_FRAMES * frame.length) {
                        byte[] kept = mLeadIn.toByteArray();
                        mLeadIn.reset();
                        mLeadIn.write(kept, frame.length, kept.length - frame.length);
                    }
                    if (!quiet) {
                        mVoiceStarted = true;
                        start = true;
                        // The frame that started the voice is already the last lead-in frame, so
                        // it goes out once, as part of the lead-in.
                        byte[] leadIn = mLeadIn.toByteArray();
                        mLeadIn.reset();
                        mVoice.write(leadIn, 0, leadIn.length);
                        detected.write(leadIn, 0, leadIn.length);
                    }
                } else {
                    mVoice.write(frame, 0, frame.length);
                    detected.write(frame, 0, frame.length);
                    // A loud frame resets the count, so only consecutive quiet frames count toward
                    // mMuteGate.
                    mMuteFrames = quiet ? mMuteFrames + 1 : 0;
                    // With the defaults this needs 40 consecutive quiet frames and at least 1000
                    // ms of frames in all.
                    if (mMuteFrames >= mMuteGate && getRecordTime() >= minRecordTime) {
                        mVoiceEnded = true;
                    }
                }
                // This check runs whether or not the voice has started. At 500 frames (10000 ms)
                // the voice ends even if none was heard, so onVoiceEnd can fire without
                // onVoiceStart.
                if (getRecordTime() >= maxRecordTime) {
                    mVoiceEnded = true;
                }
            }
            mPending = new short[samples.length - offset];
            System.arraycopy(samples, offset, mPending, 0, mPending.length);
            end = mVoiceEnded;
        }
        if (start) {
            JoyPrint.d(TAG, "voice start");
            mCallback.onVoiceStart();
        }
        if (detected.size() > 0) {
            mCallback.onVoiceDetected(detected.toByteArray(), detected.size());
        }
        if (end) {
            JoyPrint.d(TAG, "voice end");
            mCallback.onVoiceEnd();
        }
    }

    private static byte[] toBytes(short[] samples, int offset, int count) {
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            short s = samples[offset + i];
            // Little-endian, low byte first: 0x1234 becomes 0x34, 0x12.
            bytes[2 * i] = (byte) s;
            bytes[2 * i + 1] = (byte) (s >> 8);
        }
        return bytes;
    }

    /**
     * Frame level on a 0-100 scale (dB of the RMS amplitude).
     */
    private static int level(short[] samples, int offset, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            double s = samples[offset + i];
            sum += s * s;
        }
        double rms = Math.sqrt(sum / count);
        // An RMS under 1 maps to 0, which also avoids log10 of 0. For example, an RMS of 1000
        // gives 20 * 3 = 60.
        return rms < 1 ? 0 : (int) Math.min(100, 20 * Math.log10(rms));
    }
}
