/*
 * Runs one voice interaction at a time. It records microphone audio, streams it in Base64 chunks
 * through tulingManager, and reports each phase to registered AvsStatusCallback listeners through
 * setState. A single shared instance owns the recorder, the main-thread mHandler and several flags
 * that background threads read and write. startListening creates the recorder, arms a 15 second
 * timeout and starts two threads: startVAD polls loudness until the recorder pauses or stops, and
 * streamRecording uploads a chunk every 400 ms and then sends a closing request whose reply comes
 * back through mAsyncPostCallback and mHandler. The Bluetooth entry points first open an SCO audio
 * link, and SCOReceiver starts recording once that link connects.
 */
package com.demo.sisyphus.hellorobot.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.demo.sisyphus.hellorobot.R;
import com.demo.sisyphus.hellorobot.callback.AsyncCallback;
import com.demo.sisyphus.hellorobot.callback.AsyncPostCallback;
import com.demo.sisyphus.hellorobot.callback.MainAsyncCallback;
import com.demo.sisyphus.hellorobot.manager.TulingManager;
import com.demo.sisyphus.hellorobot.model.TulingEven;
import com.demo.sisyphus.hellorobot.system.ScreenManager;
import com.demo.sisyphus.hellorobot.system.SoundPlayerEx;
import com.demo.sisyphus.hellorobot.system.SoundSinglePlayer;

import ee.ioc.phon.android.speechutils.AudioRecorder;
import ee.ioc.phon.android.speechutils.RawAudioRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements MainAsyncCallback so that onAsyncCallback can hand it the AsyncCallback that later
 * receives the reply text.
 */
public class AVSUtil implements MainAsyncCallback {
    private static final String TAG = AVSUtil.class.getSimpleName();
    /**
     * Shared instance, created on the first getInstatnce call and reused afterwards.
     */
    private static AVSUtil mInstatnce;
    private final Context mAppContext;
    /**
     * Message codes for mHandler; WHAT_PLAYBACKSTARTEDEVENT (3) and STATE_RECORD_FINISHED (12) are
     * also used as message codes, so all four values must stay distinct.
     */
    private static final int WHAT_RECORD_TIMEOUT = 0;
    private static final int WHAT_WAITING_VOICE_REPLY_COMPLETE_TIME = 2;
    /**
     * Delay in milliseconds that btDevicePressLongSpeechRecognition waits, after the key is
     * released, before the interaction is switched to speaking.
     */
    private static final int WAITING_VOICE_REPLY_COMPLETE_TIME = 15000;
    private final SoundSinglePlayer mUiTouchPlayer;
    private SoundPlayerEx mSoundPlayerEx;
    private MainAsyncCallback mCallback;
    /**
     * Cleared when a VAD thread starts; set when the 15 second wait fires or when a user toggle
     * stops recording early.
     */
    private boolean waitingVoiceReplyComplete;

    private boolean mForbidInteraction = false;

    private static final int RECORD_UPDATE_INTERVAL_TIME = 400;
    /**
     * Upper limit on one recording, enforced by posting WHAT_RECORD_TIMEOUT in startListening.
     */
    private static final long RECORD_TIMEOUT_MILLIS = 15 * 1000;
    private TulingManager tulingManager;
    /**
     * Number of chunks uploaded in the current recording; PlayRecord sends a closing request only
     * when this is non-zero.
     */
    private int mIndex;
    /**
     * Written on the main thread by the timeout handler and read by the upload thread, which stops
     * at its next loop check.
     */
    private boolean isRecordTimeout;


    /**
     * Listeners are called synchronously on whichever thread calls setState, including the VAD and
     * upload threads.
     */
    private final List<AvsStatusCallback> mAvsStatusCallback = new ArrayList<>();
    /**
     * Bound to the main looper, so timeouts, the speaking switch and reply delivery all run on the
     * UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_RECORD_TIMEOUT) {
                // Setting this flag lets the upload loop in streamRecording exit even if the
                // recorder is still in the RECORDING state.
                isRecordTimeout = true;

                // A Bluetooth single-tap recording also owns an SCO link, so the link is closed
                // when the recording times out.
                if (mBtDeviceSpeechType == BT_DEVICE_SPEECH_RECOGNITION) {
                    mBtDeviceSpeechType = BT_DEVICE_SPEECH_RECOGNITION_NONE;
                    stopBluetoothSCO();
                }

                // Releasing the recorder also ends the VAD loop, because that loop exits once
                // recorder is null.
                stopListening(true);
            } else if (msg.what == WHAT_WAITING_VOICE_REPLY_COMPLETE_TIME) {
                // Fires 15 s after a long press is released, if nothing cancelled it first, and
                // moves the UI to speaking.
                waitingVoiceReplyComplete = true;
                setState(STATE_INTERACTION_SPEAKING);
            } else if (msg.what == WHAT_PLAYBACKSTARTEDEVENT) {

            } else if (msg.what == STATE_RECORD_FINISHED) {
                // The reply text stored by mAsyncPostCallback.success is forwarded to
                // mAsynccallback only while TulingsMusic reports it is alive.
                boolean turingmusic = TulingsMusic.getInstatnce().isTuringMusicAlive();
                if (turingmusic) {
                    mAsynccallback.complete(mTexttts);
                }
            }
        }
    };

    /**
     * Codes understood by setState; only some of them also update mInteractionState.
     */
    private static final int STATE_INTERACTION_START = 1; // 开始交互
    private static final int STATE_INTERACTION_FINISH = 2; // 结束交互
    private static final int STATE_RECORD_START = 4; // 开始录音
    private static final int STATE_RECORD_FINISH = 5; // 结束录音
    private static final int STATE_INTERACTION_SPEAKING = 6; // 交互 说话
    private static final int STATE_INTERACTION_ERROR = 7; // 交互 出错
    private static final int STATE_INTERACTION_THINKING = 8; // 交互 思考中
    private static final int STATE_RECORD_RMSDB = 9; // 交互 录音振幅
    /**
     * Also used as the mHandler message code that delivers the closing reply.
     */
    private static final int STATE_RECORD_FINISHED = 12; // 交互

    /**
     * True while a recording is active or an SCO start is pending; mAsyncPostCallback.success
     * drops replies while it is set.
     */
    private boolean isStartRecord;

    private MainAsyncCallback mMainAsyncCallback;

    /**
     * Last state stored by setState; STATE_INTERACTION_START and STATE_RECORD_FINISH leave it
     * unchanged.
     */
    private int mInteractionState = STATE_INTERACTION_FINISH;

    /**
     * Reply text, stored both from the return value of the closing request and from the success
     * callback.
     */
    private String mTexttts;
    private File mFile;
    private byte[] mData3;

    public void setStartRecord(boolean startRecord) {
        isStartRecord = startRecord;
    }

    public boolean isStartRecord() {
        return isStartRecord;
    }

    public SoundPlayerEx getSoundPlayerEx() {
        return mSoundPlayerEx;
    }

    public MainAsyncCallback getMainAsyncCallback() {
        return mMainAsyncCallback;
    }

    /**
     * Always applies vol as a relative step; see setVolume.
     */
    private void setVoulme(long vol, boolean isAdd) {
        setVolume(vol, true, isAdd);
    }

    /**
     * vol is a percentage of the stream maximum, computed with integer division. For example, with
     * a maximum of 15 and vol 10 the step is 15*10/100 = 1, so a level of 14 rises to 15 and is
     * then capped. When isChange is false, vol is an absolute level, so 50 gives 7.
     */
    private void setVolume(long vol, boolean isChange, boolean isAdd) {
        AudioManager audioManager = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);

        int vsm = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        long vnow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (isChange) {
            if (isAdd) {
                if (vnow < vsm) {

                    vnow = vnow + ((vsm * vol) / 100);
                    if (vnow >= vsm) {
                        vnow = vsm;
                    }
                }
            } else {
                if (vnow > 0) {
                    vnow = vnow - ((vsm * vol) / 100);
                    if (vnow <= 0) {
                        vnow = 0;
                    }
                }
            }
        } else {
            vnow = (vsm * vol) / 100;
        }

        DebugLog.d("[zys-->setVolume] vol=" + vnow);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) vnow, AudioManager.FLAG_VIBRATE);
    }

    private AsyncCallback mAsynccallback;


    public SoundSinglePlayer getmUiTouchPlayer() {
        return mUiTouchPlayer;
    }

    /**
     * The context is used only when the instance is first created; contexts passed in later calls
     * are ignored.
     */
    public static AVSUtil getInstatnce(Context context) {
        if (mInstatnce == null) {
            mInstatnce = new AVSUtil(context);
        }
        return mInstatnce;
    }

    private AVSUtil(Context context) {
        // Keeps the application context, so the long-lived instance does not hold a reference to
        // an Activity.
        mAppContext = context.getApplicationContext();
        mUiTouchPlayer = new SoundSinglePlayer(mAppContext);
        initAlexaAndroid();
    }

    /**
     * Fills mAm and mConnectivityManager, which checkNetWork and the Bluetooth methods use without
     * a null check on the manager.
     */
    private void initAlexaAndroid() {
        mMainAsyncCallback = this;
        tulingManager = TulingManager.getInstance(mAppContext);
        mSoundPlayerEx = SoundPlayerEx.getInstance(mAppContext);
        mAm = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
        mConnectivityManager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Works as a toggle: a call during a recording stops it and marks the wait as done, and a call
     * with no recording starts a new one.
     */
    public void speechRecognition() {
        if (!checkNetWork()) {
            setState(STATE_INTERACTION_ERROR);
            return;
        }

        mForbidInteraction = false;

        // A non-null recorder means a recording is in progress.
        if (recorder != null) {
            stopListening(false);
            setWaitingVoiceReplyComplete2True();
        } else {
            stopListening(false);
            stopSound();
            startListening();
        }
    }

    private void stopSound() {
        if (mSoundPlayerEx != null) {
            mSoundPlayerEx.stopSound();
        }
    }

    /**
     * Emits record-finish and interaction-finish, cancels the timeout, then releases the recorder
     * under the instance lock. The VAD loop checks recorder inside the same lock, so it never
     * touches a released recorder. The end tone plays only when a recorder was actually released,
     * so repeated calls stay silent.
     */
    private void stopListening(boolean isAsr) {
        synchronized (this) {
            setState(STATE_RECORD_FINISH);
            setState(STATE_INTERACTION_FINISH);
            mHandler.removeMessages(WHAT_RECORD_TIMEOUT);

            synchronized (this) {
                if (recorder != null) {
                    recorder.release();
                    recorder = null;

                    if (mUiTouchPlayer != null) {
                        mUiTouchPlayer.playSound(SoundPlayerEx.SOUND_ENDPOINTING);
                    }
                }
            }
        }
    }


    /**
     * Cancels any pending 15 second message, so the speaking switch it would have caused never
     * happens.
     */
    private void setWaitingVoiceReplyComplete2True() {
        DebugLog.d("[zys-->setWaitingVoiceReplyComplete2True]");
        mHandler.removeMessages(WHAT_WAITING_VOICE_REPLY_COMPLETE_TIME);
        waitingVoiceReplyComplete = true;
    }

    /**
     * Synchronized with stopListening; does nothing while a recorder already exists.
     */
    public synchronized void startListening() {
        // PlayRecord(false) sets isStartRecord, stops playback and reports finish before the new
        // start is announced.
        PlayRecord(false);
        if (recorder == null) {
            recorder = new RawAudioRecorder(AUDIO_RATE);
            recorder.start();
            // Called after recorder.start() so the VAD loop finds the recorder already in the
            // RECORDING state.
            startVAD();

            mHandler.removeMessages(WHAT_RECORD_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(WHAT_RECORD_TIMEOUT, RECORD_TIMEOUT_MILLIS);
            isRecordTimeout = false;

            // recoreding in a new thread
            new Thread() {
                public void run() {
                    try {
                        streamRecording();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An upload I/O failure ends the exchange through ARSUtil instead of
                        // waiting for a reply.
                        ARSUtil.getInstatnce(mAppContext).setOnComplete();
                    }
                }
            }.start();
        }
    }

    /**
     * Announces the start, then polls the recorder on its own thread every 10 ms to report
     * loudness until recording ends.
     */
    private void startVAD() {
        setState(STATE_RECORD_START);
        setState(STATE_INTERACTION_START);

        new Thread() {
            public void run() {
                waitingVoiceReplyComplete = false;

                RawAudioRecorder r;
                // Copies recorder into r so the null check and the state check act on the same
                // object while another thread may clear the field.
                while ((r = recorder) != null && r.getState() == AudioRecorder.State.RECORDING) {
                    synchronized (AVSUtil.this) {
                        if (recorder != null) {
                            boolean pause = recorder.isPausing();

                            recorder.getRmsdb();
                            // The loudness value is boxed and passed as obj; setState unboxes it
                            // as a Float.
                            setState(STATE_RECORD_RMSDB, recorder.getRmsdb());

                            // A pausing recorder ends the loop, and the code after the loop then
                            // stops recording.
                            if (pause) {
                                break;
                            }
                        }
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (mBtDeviceSpeechType == BT_DEVICE_SPEECH_RECOGNITION) {
                    mBtDeviceSpeechType = BT_DEVICE_SPEECH_RECOGNITION_NONE;
                    stopBluetoothSCO();
                }

                // Thinking is reported first; stopListening then sends record-finish and
                // interaction-finish.
                setState(STATE_INTERACTION_THINKING);
                stopListening(true);
            }
        }.start();
    }

    public void showSpeaking() {
        setState(STATE_INTERACTION_SPEAKING);
    }

    public void finishInteraction() {
        setState(STATE_INTERACTION_FINISH);
    }

    /**
     * Upload loop run on its own thread. Each pass takes the audio captured since the previous
     * pass, encodes it as Base64 and sends it with a running index. The loop ends when the
     * recorder is released, leaves RECORDING, or the timeout flag is set.
     */
    private void streamRecording() throws IOException {
        mIndex = 0;
        // Bumps the shared Cts.identify counter once per recording.
        Cts.identify++;
        RawAudioRecorder rec;
        while (((rec = recorder) != null) && (rec.getState() == AudioRecorder.State.RECORDING)) {
            if (isRecordTimeout) {
                break;
            }

            byte[] data = rec.consumeRecording();
            String queryData = Base64.encodeToString(data, Base64.DEFAULT);
            // An empty read produces an empty string and is skipped without using an index, so
            // sent chunks are numbered 1, 2, 3 with no gaps.
            if (!TextUtils.isEmpty(queryData)) {
                mIndex++;

                tulingManager.sendAudioRequestEx(queryData, mIndex, null);
            }

            try {
                Thread.sleep(RECORD_UPDATE_INTERVAL_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        setState(STATE_INTERACTION_THINKING);
        mHandler.removeMessages(WHAT_RECORD_TIMEOUT);
        // Sends the closing request; see PlayRecord.
        PlayRecord(true);
    }

    @Override
    public void onAsyncCallback(AsyncCallback asyncCallback) {
        mAsynccallback = asyncCallback;
    }

    /**
     * end false prepares a new recording; end true stops the recording and, if any chunk was sent,
     * sends a closing request.
     */
    public void PlayRecord(boolean end) {
        isStartRecord = !end;
        if (!end) {
            if (!end) {
                stopSound();
            }
            setState(STATE_INTERACTION_FINISH);
        } else {
            stopListening(true);
            // For example, after 3 chunks mIndex becomes 4 and index -4 is sent; the negative
            // index tells this call apart from the chunk uploads.
            if (mIndex != 0) {
                mIndex++;
                try {
                    boolean turingmusic = TulingsMusic.getInstatnce().isTuringMusicAlive();
                    if (turingmusic) {
                        // Sends the fixed string literal with the negated index and
                        // mAsyncPostCallback, and only while TulingsMusic reports it is alive.
                        mTexttts = tulingManager.sendAudioRequestEx("AAAAAAAAAAAAAAAAAAAA", -mIndex, mAsyncPostCallback);
                    }
                } catch (Throwable e) {
                    ARSUtil.getInstatnce(mAppContext).setOnComplete();
                    Log.e("cxj", "播放失败 ");
                }
            }
        }
    }

    /**
     * Receives the result of the closing request from PlayRecord.
     */
    AsyncPostCallback<String, Exception> mAsyncPostCallback = new AsyncPostCallback<String, Exception>() {

        @Override
        public void start() {
        }

        @Override
        public void success(String result, TulingManager.PostTypeMessage type) {
            // If a new recording has already started, the stale reply is dropped.
            if (isStartRecord) {
                return;
            }
            mTexttts = result;
            // Removes any pending delivery first, so at most one reply message is queued.
            mHandler.removeMessages(STATE_RECORD_FINISHED);
            mHandler.sendEmptyMessage(STATE_RECORD_FINISHED);
        }

        @Override
        public void failure(Exception info) {
            Log.e("cxj", "last index===" + info.getMessage());
            // A failed closing request plays the network error sound.
            mSoundPlayerEx.playSound(SoundPlayerEx.SOUND_NETERROR, false);
        }


        @Override
        public void complete() {
        }

    };

    private AudioManager mAm;

    private ConnectivityManager mConnectivityManager;

    private RawAudioRecorder recorder;

    /**
     * Bluetooth recording modes: single tap sets BT_DEVICE_SPEECH_RECOGNITION and a long press
     * sets BT_DEVICE_PRESSLONG_SPEECH_RECOGNITION.
     */
    private static final int BT_DEVICE_SPEECH_RECOGNITION_NONE = -1;
    private static final int BT_DEVICE_SPEECH_RECOGNITION = 0;
    private static final int BT_DEVICE_PRESSLONG_SPEECH_RECOGNITION = 1;
    private static final int BT_DEVICE_INTERNAL_SPEECH_RECOGNITION = 2;
    private static final int WHAT_PLAYBACKSTARTEDEVENT = 3;
    /**
     * Besides choosing what SCOReceiver starts, NONE is the only mode in which setState plays the
     * wake sound.
     */
    private int mBtDeviceSpeechType = BT_DEVICE_SPEECH_RECOGNITION_NONE;
    /**
     * Non-null only while waiting for SCO state broadcasts.
     */
    SCOReceiver mSCOReceiver = null;
    boolean mBtDeviceConnected = false;

    /**
     * A device disconnect tears down any SCO link and its receiver.
     */
    public void setBtDeviceConnectState(boolean isConnect) {
        mBtDeviceConnected = isConnect;
        if (!mBtDeviceConnected) {
            stopBluetoothSCO();
        }
    }

    /**
     * Bluetooth single-tap toggle: stops an active recording, or opens SCO so that SCOReceiver can
     * start one.
     */
    public void btDeviceSpeechRecognition() {
        if (!checkNetWork()) {
            setState(STATE_INTERACTION_ERROR);
            return;
        }
        stopSound();
        mForbidInteraction = false;
        if (recorder != null) {
            mBtDeviceSpeechType = BT_DEVICE_SPEECH_RECOGNITION_NONE;
            stopBluetoothSCO();
            stopListening(false);
            setWaitingVoiceReplyComplete2True();
        } else {
            mBtDeviceSpeechType = BT_DEVICE_SPEECH_RECOGNITION;
            startBluetoothSCO();
        }
    }

    /**
     * down opens SCO for push-to-talk. Release closes SCO, arms the 15 s speaking switch, shows
     * thinking and stops the recording.
     */
    public void btDevicePressLongSpeechRecognition(boolean down) {
        if (!checkNetWork()) {
            setState(STATE_INTERACTION_ERROR);
            return;
        }
        if (down) {
            stopSound();

            mBtDeviceSpeechType = BT_DEVICE_PRESSLONG_SPEECH_RECOGNITION;
            startBluetoothSCO();
        } else {
            mBtDeviceSpeechType = BT_DEVICE_SPEECH_RECOGNITION_NONE;
            stopBluetoothSCO();
            mHandler.removeMessages(WHAT_WAITING_VOICE_REPLY_COMPLETE_TIME);
            mHandler.sendEmptyMessageDelayed(WHAT_WAITING_VOICE_REPLY_COMPLETE_TIME, WAITING_VOICE_REPLY_COMPLETE_TIME);
            setState(STATE_INTERACTION_THINKING);

            stopListening(false);
        }
    }

    /**
     * Skipped while a receiver is already registered, so one pending request cannot register a
     * second receiver.
     */
    private void startBluetoothSCO() {
        if (mAm != null && mSCOReceiver == null) {
            isStartRecord = true;
            // Clears any earlier link and receiver before starting a new one.
            stopBluetoothSCO();
            mAm.startBluetoothSco();
            mSCOReceiver = new SCOReceiver();
            IntentFilter intentFilter = new IntentFilter(
                    AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            mAppContext.registerReceiver(mSCOReceiver, intentFilter);
            // If SCO is not on yet right after the start request, isStartRecord is cleared so that
            // replies are not dropped while waiting.
            if(mAm!=null&&!mAm.isBluetoothScoOn()){
                isStartRecord=false;
                Log.e(TAG, "startBluetoothSCO: " );
            }
            DebugLog.i("[zys-->startBluetoothSCO]");
        }
    }

    /**
     * Turns SCO off and restores MODE_NORMAL only if it is on; the receiver is unregistered either
     * way.
     */
    private void stopBluetoothSCO() {
        if (mAm != null && mAm.isBluetoothScoOn()) {
            mAm.setBluetoothScoOn(false);
            mAm.stopBluetoothSco();
            mAm.setMode(AudioManager.MODE_NORMAL);
            Log.e(TAG, "stopBluetoothSCO: " );
            DebugLog.i("[zys-->stopBluetoothSCO]");
        }

        if (mSCOReceiver != null) {
            mAppContext.unregisterReceiver(mSCOReceiver);
            mSCOReceiver = null;
        }
    }

    /**
     * Acts only when setting_level is 1 and operateState is neither 11021 nor 11022: 11010 raises
     * and 11011 lowers the volume by 10 percent of the maximum. Missing parameters count as level
     * 0, so nothing happens.
     */
    public void setBrightnessVolume(TulingEven even) {
        TulingEven.IntentBean intent = even.getIntent();
        int operateState = intent.getOperateState();
        TulingEven.IntentBean.ParametersBean parameters = intent.getParameters();
        int settingLevel = parameters != null ? parameters.getSetting_level() : 0;
        if (settingLevel == 1 && operateState != 11021 && operateState != 11022) {
            if (operateState == 11010) {
                setVoulme(10, true);
            } else if (operateState == 11011) {
                setVoulme(10, false);
            }
        }
    }

    /**
     * Moves the current brightness by value in the given direction.
     */
    private void setBrightness(int value, boolean isAdd) {
        int brightness = ScreenManager.getScreenBrightness(mAppContext);
        if (isAdd) {
            brightness = brightness + value;
        } else {
            brightness = brightness - value;
        }
        // clamp to the 0..255 brightness range
        if (brightness >= 255) {
            brightness = 255;
        } else if (brightness <= 0) {
            brightness = 0;
        }
        // The screen mode is set to 0 before the new brightness is written.
        ScreenManager.setScreenMode(mAppContext, 0);
        ScreenManager.setScreenBrightness(mAppContext, brightness);
    }

    /**
     * One-shot listener for SCO audio state changes registered by startBluetoothSCO.
     */
    private class SCOReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            int audiostate = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            Log.e(TAG, "onReceive: "+audiostate );
            switch (audiostate) {
                case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                    mAm.setBluetoothScoOn(true);

                    // Once the link is up, starts the recording that matches the pending mode.
                    if (mBtDeviceSpeechType == BT_DEVICE_SPEECH_RECOGNITION || mBtDeviceSpeechType == BT_DEVICE_INTERNAL_SPEECH_RECOGNITION) {
                        speechRecognition();
                        Log.e(TAG, "onReceive: speechRecognition" );
                    } else if (mBtDeviceSpeechType == BT_DEVICE_PRESSLONG_SPEECH_RECOGNITION) {
                        pressLongSpeechRecognition(true);
                    }

                    // Unregisters itself after the first connect, so later connects start nothing.
                    mAppContext.unregisterReceiver(this);
                    mSCOReceiver = null;
                    break;
                case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                    // A dropped link clears the pending flag and tears down SCO.
                    isStartRecord=false;
                    stopBluetoothSCO();
                    Log.e(TAG, "onReceive: SCO_AUDIO_STATE_DISCONNECTED" );
                    break;
            }
        }
    }

    /**
     * Push-to-talk: pressing stops an active recording (showing thinking) or starts a new one, and
     * releasing stops it.
     */
    public void pressLongSpeechRecognition(boolean down) {
        if (!checkNetWork()) {
            setState(STATE_INTERACTION_ERROR);
            return;
        }

        mForbidInteraction = false;
        if (down) {
            if (recorder != null) {
                stopListening(false);
                setState(STATE_INTERACTION_THINKING);
            } else {
                stopListening(false);
                stopSound();
                startListening();
            }
        } else {
            stopListening(false);
        }
    }

    /**
     * Online only when Wi-Fi or mobile reports CONNECTED; other network types count as offline and
     * show the network toast.
     */
    private boolean checkNetWork() {
        boolean isWifitrue = false;
        boolean isGprstrue = false;

        // 获取WIFI网络连接状态
        NetworkInfo mWifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED) {
            isWifitrue = true;
        }
        // 判断是否正在使用GPRS网络
        NetworkInfo mMobile = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED) {
            isGprstrue = true;
        }

        if (!(isWifitrue || isGprstrue)) {
            Toast.makeText(mAppContext, R.string.network, Toast.LENGTH_LONG)
                    .show();
        }
        Log.e("[zys-->] isWifitrue=", isWifitrue + ", isGprstrue="
                + isGprstrue);
        return (isWifitrue || isGprstrue);
    }

    /**
     * There is no duplicate check, so a listener added twice is notified twice.
     */
    public void addAvsStatusListener(AvsStatusCallback listener) {
        mAvsStatusCallback.add(listener);
    }

    public void removeAvsStatusListener(AvsStatusCallback listener) {
        mAvsStatusCallback.remove(listener);
    }

    /**
     * Callbacks fired by setState, possibly on background threads.
     */
    public interface AvsStatusCallback {
        void startSpeechRecognition();

        void endSpeechRecognition();

        void thinking();

        void speaking();

        void recordStart();

        void recordFinish();

        void error();

        void recordRmsdb(float rmsdb);
    }


    private void setState(int state) {
        setState(state, null);
    }

    /**
     * Maps a state code to listener calls; unknown codes are ignored.
     */
    private void setState(int state, Object obj) {
        switch (state) {
            case STATE_INTERACTION_START: {
                for (AvsStatusCallback statusCallback : mAvsStatusCallback) {
                    statusCallback.startSpeechRecognition();
                }
                break;
            }
            case STATE_INTERACTION_FINISH: {
                mInteractionState = state;
                for (AvsStatusCallback statusCallback : mAvsStatusCallback) {
                    statusCallback.endSpeechRecognition();
                }
                break;
            }
            case STATE_INTERACTION_SPEAKING: {
                mInteractionState = state;
                for (AvsStatusCallback statusCallback : mAvsStatusCallback) {
                    statusCallback.speaking();
                }
                break;
            }
            case STATE_INTERACTION_THINKING: {
                mInteractionState = state;
                for (AvsStatusCallback statusCallback : mAvsStatusCallback) {
                    statusCallback.thinking();
                }
                break;
            }
            case STATE_RECORD_START: {
                mInteractionState = state;
                Log.e(TAG, "mUiTouchPlayer==" + mUiTouchPlayer + ",,mBtDeviceSpeechType==" + mBtDeviceSpeechType);
                // The wake sound is skipped for Bluetooth recordings.
                if (mUiTouchPlayer != null && mBtDeviceSpeechType == BT_DEVICE_SPEECH_RECOGNITION_NONE) {
                    mUiTouchPlayer.playSound(SoundPlayerEx.SOUND_WAKESOUND);
                }
                for (AvsStatusCallback statusCallback : mAvsStatusCallback) {
                    statusCallback.recordStart();
                }
                break;
            }
            case STATE_RECORD_FINISH: {
                for (AvsStatusCallback statusCallback : mAvsStatusCallback) {
                    statusCallback.recordFinish();
                }
                break;
            }
            case STATE_INTERACTION_ERROR: {
                mInteractionState = state;
                for (AvsStatusCallback statusCallback : mAvsStatusCallback) {
                    statusCallback.error();
                }
                break;
            }
            case STATE_RECORD_RMSDB: {
                mInteractionState = state;
                float rmsdb = 0;
                // Without a value, no loudness event is sent.
                if (obj != null) {
                    rmsdb = ((Float) obj).floatValue();

                    for (AvsStatusCallback statusCallback : mAvsStatusCallback) {
                        statusCallback.recordRmsdb(rmsdb);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Cancels both timers, closes any Bluetooth session and releases the recorder.
     */
    public void releaseAVSUtilData() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_RECORD_TIMEOUT);
            mHandler.removeMessages(WHAT_WAITING_VOICE_REPLY_COMPLETE_TIME);
        }

        if (mBtDeviceSpeechType != BT_DEVICE_SPEECH_RECOGNITION_NONE) {
            mBtDeviceSpeechType = BT_DEVICE_SPEECH_RECOGNITION_NONE;
            stopBluetoothSCO();
        }

        stopListening(false);

    }

    /**
     * Sample rate in Hz passed to RawAudioRecorder.
     */
    private static final int AUDIO_RATE = 16000;

}
