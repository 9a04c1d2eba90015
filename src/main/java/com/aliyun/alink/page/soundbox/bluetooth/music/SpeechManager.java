/*
 * Singleton that runs one voice request at a time. startRecognize pauses the A-Link music, opens
 * the Bluetooth SCO link in Bluetooth mode, starts the listening animation and plays a begin cue.
 * The recognizer, created on first use, starts only when that cue ends. Results return through
 * mRecognizeListener, which shows the reply and plays an end or error cue, then resumes music
 * unless the A-Link side takes over. mIsStartRecognize is the shared flag: it blocks a second
 * start, onRecognizeFinished clears it, and stopping during the begin cue cancels the start.
 * getContext falls back to initSpeech from the application when initSpeech has not run.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.aliyun.alink.device.alink.AlinkConfig;
import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;
import com.aliyun.alink.pal.business.ALinkManager;
import com.google.gson.Gson;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.entity.ControllerEntity;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.taobao.speech.asr.MRecognizer;
import com.taobao.speech.asr.RecParams;
import com.taobao.speech.asr.RecognizeListener;
import com.taobao.speech.asr.StageListener;

import java.util.List;

/**
 * Starts and stops speech recognition for the speaker: cue sounds, Bluetooth SCO microphone,
 * music paused while listening, and the recognition result handed to the A-Link player.
 */
public class SpeechManager {
    private static final String TAG = "SpeechManager";
    private static final String NLP = "tb";
    /** The speech gateway: MRecognizer's own TLS address, without its scheme, as setHost takes it. */
    private static final String SPEECH_HOST = "speech.example:443/websocket";

    /**
     * Recognition through the speaker's Bluetooth headset microphone (SCO).
     */
    public static final int REC_MODE_BLUETOOTH = 400;
    /**
     * Recognition through the phone's own microphone.
     */
    public static final int REC_MODE_PHONE = 401;

    private Context mContext;
    private AudioManager mAudioManager;
    private MediaManager mMediaManager;
    private MRecognizer mRecognizer;
    /**
     * operaSpeech always resets this to Bluetooth, while switchRecModeType stores any value; only
     * REC_MODE_BLUETOOTH opens SCO in startRecognize.
     */
    private int mRecModeType = REC_MODE_BLUETOOTH;
    /**
     * True from the start of a request until onRecognizeFinished; volatile, so a write is seen by
     * any thread that reads it.
     */
    private volatile boolean mIsStartRecognize;

    private SpeechManager() {
    }

    /**
     * The holder class is initialised on the first call, and class initialisation guarantees a
     * single instance across threads.
     */
    public static SpeechManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final SpeechManager INSTANCE = new SpeechManager();
    }

    public void initSpeech(Context context) {
        // The application context is kept, so the singleton holds no Activity.
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMediaManager = new MediaManager();
    }

    public void destroySpeech() {
        // Stops first, so a running recording ends before the recognizer is released; stopBlueSco
        // comes last and drops the SCO link in every case.
        stopSpeech();
        if (mRecognizer != null) {
            mRecognizer.release();
            mRecognizer = null;
        }
        if (mMediaManager != null) {
            mMediaManager.release();
        }
        stopBlueSco();
    }

    public Context getContext() {
        if (mContext == null) {
            // The first use without initSpeech initialises from the application instance; later
            // calls return the stored context.
            initSpeech(CSmartApplication.getInstance());
        }
        return mContext;
    }

    public boolean isStartRecognize() {
        return mIsStartRecognize;
    }

    /**
     * Sets where the voice comes from and starts listening at once, unless listening already.
     */
    public void switchRecModeType(int type) {
        LogUtils.debug(TAG, "switchRecModeType " + type);
        mRecModeType = type;
        // startRecognize returns at once while a request is running, so the new mode then applies
        // only to the next request.
        startRecognize();
    }

    /**
     * Speak key of the speaker: listens through its Bluetooth microphone, or ends the running
     * recognition when pressed again.
     */
    public void operaSpeech() {
        if (mIsStartRecognize) {
            stopSpeech();
            return;
        }
        mRecModeType = REC_MODE_BLUETOOTH;
        startRecognize();
    }

    /**
     * Ends the recording; the voice taken so far is still recognised.
     */
    public void stopSpeech() {
        // A started recognizer is stopped, and its result still arrives through
        // mRecognizeListener. A request still in its begin cue is ended here instead; the cue's
        // completion then sees the flag cleared and does not start recognition.
        if (mRecognizer != null && mRecognizer.isStarted()) {
            mRecognizer.stop();
        } else if (mIsStartRecognize) {
            onRecognizeFinished();
            resumeMusic();
        }
    }

    public void stopBlueSco() {
        // Ensures mAudioManager is set even when initSpeech has not run.
        getContext();
        if (mAudioManager.isBluetoothScoOn()) {
            mAudioManager.setBluetoothScoOn(false);
        }
        mAudioManager.stopBluetoothSco();
    }

    /**
     * Looks whether a Bluetooth audio device (the speaker) is connected and records the answer
     * in the application, which broadcasts the device state.
     */
    public void checkBleStatus() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, Bluetooth switched off, or no A2DP connection all count as no device, and no
        // proxy is opened.
        if (adapter == null || !adapter.isEnabled()
                || adapter.getProfileConnectionState(BluetoothProfile.A2DP) != BluetoothProfile.STATE_CONNECTED) {
            CSmartApplication.getInstance().setHasDevice(false, null);
            return;
        }
        adapter.getProfileProxy(getContext(), new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                if (devices.isEmpty()) {
                    CSmartApplication.getInstance().setHasDevice(false, null);
                } else {
                    // When several devices are connected, only the first one's name is recorded.
                    CSmartApplication.getInstance().setHasDevice(true, devices.get(0).getName());
                }
                // The proxy is closed after this one read, so each call is a one-shot check.
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, BluetoothProfile.A2DP);
    }

    private void startRecognize() {
        // A second start while a request runs is ignored; a second press of the speak key stops
        // the request instead, in operaSpeech.
        if (mIsStartRecognize) {
            return;
        }
        getContext();
        // Set before the begin cue, so stopSpeech and a repeated start both treat the request as
        // running.
        mIsStartRecognize = true;
        ALinkManager.getInstance().pauseMusicBeforeRec();
        if (mRecModeType == REC_MODE_BLUETOOTH) {
            // Only Bluetooth mode opens SCO; phone mode records through the phone's microphone.
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
        }
        CSmartApplication.getInstance().setAnimation(true);
        mContext.sendBroadcast(new Intent(Constants.ACTION_ANIM_START));
        mMediaManager.playBegin(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // stopSpeech during the begin cue clears the flag, so recognition is not started.
                if (!mIsStartRecognize) {
                    return;
                }
                // Built once and reused; later requests only call checkService on it.
                if (mRecognizer == null) {
                    mRecognizer = createRecognizer();
                } else {
                    mRecognizer.checkService();
                }
                // A failed start ends the request with the network-retry cue, and music resumes
                // when that cue finishes.
                if (!mRecognizer.start()) {
                    playError(MediaManager.ERROR_NETWORK_RETRY);
                }
            }
        });
    }

    /**
     * The recognizer of the speaker: signed with the A-Link device key and secret and the ASR token
     * A-Link hands over.
     */
    private MRecognizer createRecognizer() {
        // Runs only when mRecognizer is null, so the key and secret are configured once for each
        // recognizer built.
        MRecognizer.configure(mContext, NLP, new String[]{AlinkConfig.alinkKey}, new String[]{AlinkConfig.alinkSecret});
        RecParams params = new RecParams();
        params.mContext = mContext;
        params.mUUID = ALinkManager.getInstance().getUUID();
        params.mToken = ALinkManager.getInstance().getToken();
        params.mType = MRecognizer.TYPE_DEV;
        params.mRecognizeListener = mRecognizeListener;
        params.mStageListener = mStageListener;
        MRecognizer recognizer = MRecognizer.newInstance(params);
        recognizer.setHost(SPEECH_HOST);
        return recognizer;
    }

    private final StageListener mStageListener = new StageListener() {
        @Override
        public void onStopRecording(MRecognizer recognizer) {
            // Recording has stopped but no result has arrived yet: SCO and the animation end here,
            // while mIsStartRecognize stays set until a result or an error ends the request.
            stopBlueSco();
            CSmartApplication.getInstance().setAnimation(false);
            mContext.sendBroadcast(new Intent(Constants.ACTION_ANIM_STOP));
        }
    };

    private final RecognizeListener mRecognizeListener = new RecognizeListener() {
        @Override
        public void onRecognizingResult(int type, RecognizedResult result) {
            LogUtils.debug(TAG, "onRecognizingResult " + type);
            switch (type) {
                case MRecognizer.ErrorCode.SUCCESS:
                    if (!TextUtils.isEmpty(result.asrOut)) {
                        CSmartApplication.getInstance().setAsr_ret(result.asrOut);
                    }
                    // A SUCCESS without finish "1" is a partial result: it only updates the shown
                    // words, and the request goes on.
                    if (!"1".equals(result.finish)) {
                        break;
                    }
                    // The flag is cleared before the end cue plays, so a new request can start
                    // during it.
                    onRecognizeFinished();
                    final boolean complete = showResult(result.resp);
                    final String recMsg = result.serviceData;
                    mMediaManager.playOver(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // After the end cue, music resumes unless receiveRecMsg accepts the
                            // service data; a complete task is announced in either case.
                            if (!ALinkManager.getInstance().receiveRecMsg(recMsg)) {
                                resumeMusic();
                            }
                            if (complete) {
                                mContext.sendBroadcast(new Intent(Constants.ACTION_STATUS_COMPLETE));
                            }
                        }
                    });
                    break;
                case MRecognizer.ErrorCode.RECORDING_ERROR:
                    playError(MediaManager.ERROR_RECORD_ERROR);
                    break;
                // A cancel ends quietly: no cue is played, and music resumes at once.
                case MRecognizer.ErrorCode.USER_CANCEL:
                    onRecognizeFinished();
                    resumeMusic();
                    break;
                case MRecognizer.ErrorCode.NOTHING:
                    playError(MediaManager.ERROR_8012);
                    break;
                // Any other code gets the weak-network cue.
                default:
                    playError(MediaManager.ERROR_NETWORK_WEAK);
                    break;
            }
        }

        @Override
        public void onServiceStatChanged(boolean statOK, boolean busy) {
            LogUtils.debug(TAG, "onServiceStatChanged " + statOK + " " + busy);
        }
    };

    /**
     * Shows the recognised words and the reply of a final result (shaped as ControllerEntity) on
     * the voice screen; answers whether its task is complete.
     */
    private boolean showResult(String resp) {
        // Gson yields null for a null or empty resp; that shows nothing and counts as not
        // complete.
        ControllerEntity entity = new Gson().fromJson(resp, ControllerEntity.class);
        if (entity == null) {
            return false;
        }
        List<ControllerEntity.NlpRetBean> nlp = entity.getNlp_ret();
        // Only the first NLP entry is used; with none, the reply text is empty and the task is not
        // complete.
        ControllerEntity.NlpRetBean reply = nlp == null || nlp.isEmpty() ? null : nlp.get(0);
        CSmartApplication.getInstance().setAsr_ret(entity.getAsr_ret());
        CSmartApplication.getInstance().setTts_text(reply == null ? "" : reply.getTts_text());
        mContext.sendBroadcast(new Intent(Constants.ACTION_STATUS_PREPARED));
        // e.g. a first entry with task_status "complete" gives true, and any other status gives
        // false.
        return reply != null && "complete".equals(reply.getTask_status());
    }

    private void playError(int errorCode) {
        // The request ends before the cue, so the animation and SCO stop at once; music resumes
        // only after the cue.
        onRecognizeFinished();
        mMediaManager.playError(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                resumeMusic();
            }
        }, errorCode);
    }

    private void onRecognizeFinished() {
        // Only the first call per request clears the flag and sends ACTION_ANIM_STOP; later calls
        // return at once, so the several paths that call it can overlap.
        if (!mIsStartRecognize) {
            return;
        }
        mIsStartRecognize = false;
        stopBlueSco();
        CSmartApplication.getInstance().setAnimation(false);
        mContext.sendBroadcast(new Intent(Constants.ACTION_ANIM_STOP));
    }

    private void resumeMusic() {
        // Nothing is restarted while isRecToPause reports true.
        if (!ALinkManager.getInstance().isRecToPause()) {
            ALinkManager.getInstance().startTTSOrMusic();
        }
    }
}
