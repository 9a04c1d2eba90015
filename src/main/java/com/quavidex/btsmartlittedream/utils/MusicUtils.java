/*
 * Lazily created singleton around the system AudioManager for local playback. It requests or
 * abandons audio focus together with headset button handling, pauses local music when focus is
 * lost, and exposes the audio mode and the speakerphone switch.
 */
package com.quavidex.btsmartlittedream.utils;

import android.content.Context;
import android.content.ComponentName;
import android.media.AudioManager;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.aliyun.SpeechIntentReceiver;
import com.quavidex.btsmartlittedream.music.MediaManager;

/**
 * 本地播放的音频焦点与音频模式
 */
public class MusicUtils {

    private static MusicUtils mInstance;

    private AudioManager mAudioManager;

    /**
     * Permanent and transient loss both pause local music. A duckable loss and a regained focus
     * are ignored, so playback is not resumed here.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                MediaManager.getInstance().pauseLocalMusic();
            }
        }
    };

    private MusicUtils() {
        mAudioManager = (AudioManager) CSmartApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized MusicUtils getInstance() {
        if (mInstance == null) {
            mInstance = new MusicUtils();
        }
        return mInstance;
    }

    /**
     * With the audio focus the app also takes the headset keys (SpeechIntentReceiver).
     */
    public void adjustAudioManagerListener(boolean gainAudioFocus) {
        // The headset-button receiver is the SpeechIntentReceiver class, registered and
        // unregistered together with the focus request.
        ComponentName mediaButtons = new ComponentName(CSmartApplication.getInstance(), SpeechIntentReceiver.class);
        if (gainAudioFocus) {
            mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mAudioManager.registerMediaButtonEventReceiver(mediaButtons);
        } else {
            // Abandoning focus needs the same listener instance that was used to request it.
            // Keeping it in a field makes sure both calls pass the same object.
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
            mAudioManager.unregisterMediaButtonEventReceiver(mediaButtons);
        }
    }

    /**
     * 3 = AudioManager.MODE_IN_COMMUNICATION，音频被通话占用
     */
    public int getAudioMode() {
        // Returns the raw AudioManager mode constant. For example, 3 is MODE_IN_COMMUNICATION, as
        // the comment above notes.
        return mAudioManager.getMode();
    }

    public void setSpeakOn(boolean on) {
        mAudioManager.setSpeakerphoneOn(on);
    }
}
