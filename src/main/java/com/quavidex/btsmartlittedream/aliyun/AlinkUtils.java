/*
 * Speaks text through a lazily created platform TextToSpeech engine shared by the whole process,
 * and stops the device's cloud music and speech through ALinkManager. The first playTTSText call
 * creates the engine and parks its text; the init callback then speaks the parked text. Later
 * calls either speak at once or, while init is still pending, replace the parked text. When an
 * utterance tagged as needing a reply finishes, SpeechManager.operaSpeech is called.
 */
package com.quavidex.btsmartlittedream.aliyun;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btsmartlittedream.CSmartApplication;

/**
 * 语音交互时的播报与音源切换
 */
public class AlinkUtils {

    private static final String TAG = AlinkUtils.class.getSimpleName();

    private static final String UTTERANCE_REPLY = "reply";
    private static final String UTTERANCE_END = "end";

    /**
     * Engine state is guarded by the class lock, which both playTTSText and the init callback
     * take. The pending text holds only the latest request, so if two calls arrive before init
     * only the second is spoken.
     */
    private static TextToSpeech mTextToSpeech;
    private static boolean mTtsReady;
    private static String mPendingText;
    private static boolean mPendingReply;

    /**
     * 播报文字
     *
     * @param text       播报内容
     * @param needReply  播报后是否等待用户语音回复（重新打开录音）
     */
    public static synchronized void playTTSText(String text, boolean needReply) {
        if (mTextToSpeech == null) {
            mPendingText = text;
            mPendingReply = needReply;
            mTextToSpeech = new TextToSpeech(CSmartApplication.getInstance(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    synchronized (AlinkUtils.class) {
                        // After a failed init the engine stays non-null and ready stays false, so
                        // later calls only replace the pending text.
                        mTtsReady = status == TextToSpeech.SUCCESS;
                        if (!mTtsReady) {
                            Log.e(TAG, "TextToSpeech init failed: " + status);
                            return;
                        }
                        if (mPendingText != null) {
                            speak(mPendingText, mPendingReply);
                            mPendingText = null;
                        }
                    }
                }
            });
            mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    if (UTTERANCE_REPLY.equals(utteranceId)) {
                        SpeechManager.getInstance().operaSpeech();
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    Log.e(TAG, "TextToSpeech error: " + utteranceId);
                }
            });
            return;
        }
        if (!mTtsReady) {
            mPendingText = text;
            mPendingReply = needReply;
            return;
        }
        speak(text, needReply);
    }

    private static void speak(String text, boolean needReply) {
        // QUEUE_FLUSH cuts off any utterance still playing; the utterance id is what onDone checks
        // to decide whether to call operaSpeech.
        mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, needReply ? UTTERANCE_REPLY : UTTERANCE_END);
    }

    /**
     * 停止设备端（云端）的音乐与语音
     */
    public static void destroyMusic(boolean releaseTTS) {
        ALinkManager.getInstance().releaseTTS(releaseTTS);
        ALinkManager.getInstance().destroyMusic();
    }
}
