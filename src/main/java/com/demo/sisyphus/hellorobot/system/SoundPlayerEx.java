/*
 * Plays one sound at a time through a single MediaPlayer: either a URI that is prepared
 * asynchronously, or a bundled raw resource chosen by an integer id. Each play call first runs
 * stopSound, which releases the current player and nulls it, so the null check that follows lets a
 * new player be created. isPause makes isPlaying report true while paused, and start or pauseStart
 * resume. Streaming errors and a failed setDataSource report completion to ARSUtil.
 */
package com.demo.sisyphus.hellorobot.system;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.demo.sisyphus.hellorobot.R;
import com.demo.sisyphus.hellorobot.Util.ARSUtil;

import java.io.IOException;

public class SoundPlayerEx {
    private static SoundPlayerEx mInstance;
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    /**
     * A caller-supplied id for the current track, set by setMusicid or playSound(String,int). This
     * class only stores it.
     */
    private int musicid;
    private Vibrator mVibrator;

    public boolean isPause() {
        return isPause;
    }

    /**
     * True only between pauseSound and the next start, pauseStart, stopSound or prepared playback.
     */
    private boolean isPause = false;

    /**
     * Only the application context is kept, so the player does not hold on to the caller's
     * context.
     */
    public SoundPlayerEx(Context context) {
        mContext = context.getApplicationContext();
    }

    public int getMusicid() {
        return musicid;
    }

    public void setMusicid(int musicid) {
        this.musicid = musicid;
    }

    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private static final String ALARM = "ALARM";
    private static final String TIMER = "TIMER";
    private static final String REMINDER = "REMINDER";

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    /**
     * Created lazily on first use. Later calls ignore their context and return the instance built
     * with the first one.
     */
    public static SoundPlayerEx getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SoundPlayerEx(context);
        }
        return mInstance;
    }

    /**
     * Also true while paused, so callers treat a paused sound as still active.
     */
    public boolean isPlaying() {
        return (null != mMediaPlayer && mMediaPlayer.isPlaying()) || isPause;
    }

    public static final String SOUND_NOSONG = "http://turing-iot.oss-cn-beijing.aliyuncs.com/tts/tts-jietong-52481d4140c6477daec6d14ed1bfb017.mp3";
    public static final String SOUND_NETERROR = "http://turing-iot.oss-cn-beijing.aliyuncs.com/tts/tts-jietong-d196246339e1456b924c4260e4937025.mp3";
    public static final String SOUND_OVERTIMES = "http://turing-iot.oss-cn-beijing.aliyuncs.com/tts/tts-jietong-a9276b250e954bfcbdb1c11e2b7a27da.mp3";
    public static final String SOUND_CANT_NO_HEART = "http://turing-iot.oss-cn-beijing.aliyuncs.com/tts/tts-jietong-fd4e8fa252804ba58886ee848668b640.mp3";
    public static final String SOUND_CANT_HEART = "http://turing-iot.oss-cn-beijing.aliyuncs.com/tts/tts-jietong-863d4c9a5bfd464289c3c53a2311a1ec.mp3";
    /**
     * Ids for playSound(int, boolean): only 7, 8 and SOUND_ENDPOINTING (9) map to resources, and
     * every other id, including 5 and 6, plays nothing after stopping the current sound.
     */
    public static final int SOUND_START = 5;
    public static final int SOUND_STOP = 6;
    public static final int SOUND_CANT_HEART_IT = 7;
    public static final int SOUND_WAKESOUND = 8;

    public void playSound(String uri) {
        playSound(uri, false);
    }

    /**
     * An empty or null uri still stops the current sound and then plays nothing.
     */
    public void playSound(String uri, boolean looping) {
        stopSound();
        Log.e("cxj", "playSound: " + uri);
        if (!TextUtils.isEmpty(uri) && null == mMediaPlayer) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.reset();
            Log.e("cxj", "mMediaPlayer: ");
            try {
                //使用setDataSource设置播放地址uri
                mMediaPlayer.setDataSource(uri);
                // 异步准备
                mMediaPlayer.prepareAsync();
                // 准备好的监听
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.e("cxj", "setOnPreparedListener: ");
                        // The player may have been cleared by stopSound while it was preparing,
                        // and this check skips start in that case.
                        if (mMediaPlayer != null) {
                            mMediaPlayer.start();
                        }
                        isPause = false;
                    }
                });
                // 错误的监听
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e("cxj", "onError: ");
                        ARSUtil.getInstatnce(mContext).setOnComplete();
                        // Returning false tells MediaPlayer the error was not handled, so it then
                        // calls the completion listener if one is set.
                        return false;
                    }
                });
            } catch (IOException e) {
                ARSUtil.getInstatnce(mContext).setOnComplete();
                Log.e("cxj", "IOException: " + e.toString());
                e.printStackTrace();
            }
            // The listener is attached before preparation finishes, so it is in place when
            // playback ends.
            if (null != mOnCompletionListener) {
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            }
        }
    }

    /**
     * Example: id 8 selects the wake sound, and 4 leaves sound at 0 so the method returns without
     * creating a player.
     */
    public void playSound(int id, boolean looping) {
        stopSound();
        int sound = 0;
        if (SOUND_CANT_HEART_IT == id) {
            sound = R.raw.sorry_i_cant_hear_it;
        } else if (SOUND_WAKESOUND == id) {
            sound = R.raw.med_ui_wakesound_touch;
        } else if (SOUND_ENDPOINTING == id) {
            sound = R.raw.med_ui_endpointing_touch;
        }
        if (0 == sound) {
            return;
        }
        if (null == mMediaPlayer) {
            // create returns a player that is already prepared, so start can run at once. The
            // completion listener is attached only for the cannot-hear sound.
            mMediaPlayer = MediaPlayer.create(mContext, sound);
            if (null != mOnCompletionListener && SOUND_CANT_HEART_IT == id) {
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            }
            mMediaPlayer.setLooping(looping);
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static final int SOUND_TIMER = 1;
    public static final int SOUND_ALARM = 0;
    public static final int SOUND_REMINDER = 2;
    public static final int SOUND_NOTIFI = 3;
    public static final int SOUND_ERROR = 4;
    public static final int SOUND_ENDPOINTING = 9;

    public void playSound(String uri, int musicId) {
        this.musicid = musicId;
        playSound(uri, false);
    }

    public void stopSound() {
        if (null != mMediaPlayer) {
            // stop is called only while playing; release always follows and frees the native
            // player, and the field is nulled so the next play builds a fresh one.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            isPause = false;
        }
    }

    /**
     * Pauses only an actively playing player. Setting isPause keeps isPlaying true while paused.
     */
    public void pauseSound() {
        if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    /**
     * Resumes or restarts the current player whether or not it was paused, and clears isPause.
     */
    public void start() {
        if (null != mMediaPlayer) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    /**
     * Restarts only when paused and clears the flag either way, so calling it on a sound that is
     * playing changes nothing audible.
     */
    public void pauseStart() {
        if (null != mMediaPlayer) {
            if (isPause) {
                mMediaPlayer.start();
            }
            isPause = false;
        }
    }
}
