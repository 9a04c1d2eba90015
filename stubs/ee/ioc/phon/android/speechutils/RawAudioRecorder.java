// Stand-in for speechutils (ee.ioc.phon.android.speechutils, not served): records 16-bit mono PCM with android.media.AudioRecord, gives the level in dB and notices the pause after speech.
package ee.ioc.phon.android.speechutils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;

public class RawAudioRecorder implements AudioRecorder {

    private static final int SPEECH_RMS = 1000;
    private static final int PAUSE_MILLIS = 1300;

    private final int mSampleRate;
    private final AudioRecord mRecorder;
    private final int mBufferSize;
    private final ByteArrayOutputStream mRecording = new ByteArrayOutputStream();
    private volatile AudioRecorder.State mState;
    private volatile float mRmsdb;
    private boolean mSpeechHeard;
    private long mSilentBytes;
    private Thread mThread;

    public RawAudioRecorder(int sampleRate) {
        this(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate);
    }

    public RawAudioRecorder(int audioSource, int sampleRate) {
        mSampleRate = sampleRate;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mBufferSize = Math.max(minSize, sampleRate / 10 * 2);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, mBufferSize * 2);
        } catch (Exception e) {
            recorder = null;
        }
        mRecorder = recorder;
        mState = mRecorder != null && mRecorder.getState() == AudioRecord.STATE_INITIALIZED ? AudioRecorder.State.READY : AudioRecorder.State.ERROR;
    }

    @Override
    public synchronized void start() {
        if (mState != AudioRecorder.State.READY) {
            return;
        }
        mRecorder.startRecording();
        if (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            mState = AudioRecorder.State.ERROR;
            return;
        }
        mState = AudioRecorder.State.RECORDING;
        mThread = new Thread("RawAudioRecorder") {
            @Override
            public void run() {
                byte[] buffer = new byte[mBufferSize];
                while (mState == AudioRecorder.State.RECORDING) {
                    int read = mRecorder.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        mState = AudioRecorder.State.ERROR;
                        break;
                    }
                    if (read > 0) {
                        onRead(buffer, read);
                    }
                }
            }
        };
        mThread.start();
    }

    private synchronized void onRead(byte[] buffer, int length) {
        mRecording.write(buffer, 0, length);
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += sample * sample;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        mRmsdb = rms < 1 ? 0 : (float) (20 * Math.log10(rms));
        if (rms >= SPEECH_RMS) {
            mSpeechHeard = true;
            mSilentBytes = 0;
        } else {
            mSilentBytes += length;
        }
    }

    @Override
    public synchronized void release() {
        if (mState == AudioRecorder.State.RECORDING) {
            mState = AudioRecorder.State.STOPPED;
        }
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (IllegalStateException e) {
                // not recording
            }
            mRecorder.release();
        }
        if (mState != AudioRecorder.State.ERROR) {
            mState = AudioRecorder.State.STOPPED;
        }
    }

    @Override
    public AudioRecorder.State getState() {
        return mState;
    }

    /**
     * True once speech was heard and has been followed by a pause.
     */
    @Override
    public synchronized boolean isPausing() {
        return mSpeechHeard && mSilentBytes * 1000 / (mSampleRate * 2) >= PAUSE_MILLIS;
    }

    @Override
    public float getRmsdb() {
        return mRmsdb;
    }

    /**
     * The audio recorded since the previous call.
     */
    @Override
    public synchronized byte[] consumeRecording() {
        byte[] bytes = mRecording.toByteArray();
        mRecording.reset();
        return bytes;
    }
}
