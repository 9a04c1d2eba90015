/*
 * Single shared entry point for music commands, forwarding each call to the PlayerController given
 * by setPlayerController and answering with a default (0, -1, null, "" or an empty list) when none
 * has been set. Most commands are dropped while the application reports isAnimation, and commands
 * that change what plays then broadcast Constants.ACTION_UPDATE_GUI so the interface refreshes.
 * isPlaying and isLocalPlaying ask OnlineMediaManager instead of the controller when TulingsMusic
 * reports index 1 or 2. Voice input takes two calls: intiPlayVoice stores a TulingEven, and
 * playVoice later acts on it once and clears it, or resumes music when nothing is stored.
 */
package com.quavidex.btsmartlittedream.music;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.tuling.music.OnlineMediaManager;
import com.demo.sisyphus.hellorobot.Util.ARSUtil;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;
import com.demo.sisyphus.hellorobot.model.TulingEven;

import java.util.ArrayList;

/**
 * 音乐管理类   调整音乐的所有操作
 */
public class MediaManager {

    private static final String TAG = MediaManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept in this static field for the rest of the
     * process.
     */
    private static MediaManager mIntance;
    /**
     * Null until setPlayerController is called; every method below checks it, so commands issued
     * earlier do nothing.
     */
    private PlayerController mPlayerController;
    /**
     * Pending voice event from intiPlayVoice; playVoice reads it at most once and then sets it
     * back to null.
     */
    private TulingEven mTulingEven;

    /**
     * Sends through the application context, so it works without any activity in front.
     */
    private void sendBrocast(Intent intent) {
        CSmartApplication.getInstance().sendBroadcast(intent);
    }

    public void setPlayerController(PlayerController mPlayerController) {
        this.mPlayerController = mPlayerController;
    }

    public PlayerController getmPlayerController() {
        return mPlayerController;
    }

    public static MediaManager getInstance() {
        if (mIntance == null) {
            mIntance = new MediaManager();
        }
        return mIntance;
    }

    /**
     * 返回当前是否在播放
     *
     * @return
     */
    public boolean isPlaying() {
        // Index 1 or 2 routes the question to OnlineMediaManager; any other value falls through to
        // the local controller.
        if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
            return OnlineMediaManager.getInstance().isPlaying();
        }
        if (mPlayerController != null) {
            return mPlayerController.isPlaying();
        }
        return false;
    }

    /**
     * 返回当前本地音乐是否在播放
     *
     * @return
     */
    public boolean isLocalPlaying() {
        if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
            return OnlineMediaManager.getInstance().isLocalPlaying();
        }
        if (mPlayerController != null) {
            return mPlayerController.isLocalPlaying();
        }
        return false;
    }

    /**
     * 播放声音（语音控制）
     */
    public void playMusic() {
        // While the application is animating, the command is ignored entirely, including the GUI
        // broadcast.
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.playMusic();
            // The broadcast goes out only when a controller exists, so the GUI is told only when a
            // command was actually passed on.
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    public void stopMusic() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.stop();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * 播放声音（云端控制）
     */
    public void startMusic() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.start();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * 暂停播放声音（语音控制）
     */
    public void pauseMusic() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.pause();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }

    }

    /**
     * 播放声音（用户控制）
     */
    public void startMusicUser() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            // Any sound ARSUtil is playing is stopped first, then playback resumes as a user
            // action.
            ARSUtil.getInstatnce(CSmartApplication.getInstance()).stopSound();
            mPlayerController.startByUser();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }

    }

    /**
     * 暂停播放声音（用户控制）
     */
    public void pauseMusicUser() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.pauseByUser();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }

    }

    /**
     * 暂停播放本地声音（语音控制）
     */
    public void pauseLocalMusic() {
        // Unlike the other commands, this one skips the animation check and broadcasts even when
        // no controller is set.
        if (mPlayerController != null) {
            mPlayerController.localPause();
        }
        sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
    }

    /**
     * 偏移设置
     *
     * @param progress
     */
    public void seekTo(int progress) {
        // Progress is in seconds; the controller multiplies by 1000, so 90 seeks to 90000 ms.
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }

        if (mPlayerController != null) {
            mPlayerController.seekTo(progress);
        }
    }

    /**
     * 播放上一首
     */
    public void playPre() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }

        if (mPlayerController != null) {
            mPlayerController.playPre();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }

    }

    /**
     * 播放下一首
     */
    public void playNext() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.playNext();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * 获取播放时间
     *
     * @return
     */
    public int getCurPosition() {
        // Seconds rounded to the nearest whole second by the controller, or 0 without one.
        if (mPlayerController != null) {
            return mPlayerController.getCurrentPosition();
        }
        return 0;
    }

    /**
     * The value is stored as the cloud position in milliseconds and later read back rounded to
     * seconds, so 61500 reads as 62.
     */
    public void setCurPosition(int newprogress) {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.setCloudCurrentPosition(newprogress);
        }
    }

    /**
     * 获取当前播放的音乐信息
     *
     * @return
     */
    public MusicInfo getMusicInfo() {
        if (mPlayerController != null) {
            return mPlayerController.getMusicInfo();
        }
        return null;
    }

    /**
     * Besides storing the info, the controller marks cloud playback as playing when in cloud mode
     * and resets the cloud state to stopped otherwise.
     */
    public void setMusicInfo(MusicInfo musicInfo) {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.setMusicInfo(musicInfo);
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * 传入播放内容
     *
     * @param list
     */
    public void setMusicList(ArrayList<MusicInfo> list) {
        // The controller copies the items into its own list; a null or empty list leaves the
        // current list unchanged.
        if (mPlayerController != null) {
            mPlayerController.setMusicList(list);
        }
    }

    /**
     * 返回当前播放的音乐列表
     *
     * @return
     */
    public ArrayList<MusicInfo> getMusicList() {
        // With a controller this returns its live list, so changes by the caller alter the queue;
        // without one a fresh empty list is returned.
        if (mPlayerController != null) {
            return mPlayerController.getPlayList();
        }
        return new ArrayList<MusicInfo>();
    }

    /**
     * 重置云端播放信息
     */
    public void reset() {
        // Clears only cloud track info and cloud position; in local mode the controller does
        // nothing.
        if (mPlayerController != null) {
            mPlayerController.releaseMedia();
        }
    }

    /**
     * 销毁MediaPlayer
     */
    public void destoryMusic() {
        // Empties the queue, sets the index to -1 and the mode to 0, and drops the player
        // reference.
        if (mPlayerController != null) {
            mPlayerController.destoryMedia();
        }
    }

    /**
     * 获取播放模式
     *
     * @return
     */
    public int getMode() {
        if (mPlayerController != null) {
            return mPlayerController.getMode();
        }
        return 0;
    }

    /**
     * 设置播放模式
     *
     * @param mode
     */
    public void setMode(int mode) {
        if (mPlayerController != null) {
            mPlayerController.setMode(mode);
        }
    }

    /**
     * 获取当前播放的音乐的url
     *
     * @return
     */
    public String getCurMusicUrl() {
        if (mPlayerController != null) {
            return mPlayerController.getMusicUrl();
        }
        return "";
    }

    /**
     * 设置当前播放音乐下标
     */
    public void setMusicIndex(int index) {
        if (mPlayerController != null) {
            mPlayerController.setMusicIndex(index);
        }
    }

    /**
     * 获取当前播放音乐下标
     *
     * @return
     */
    public int getMusicIndex() {
        if (mPlayerController != null) {
            return mPlayerController.getMusicIndex();
        }
        // -1 comes back both when no controller is set and when the controller is in cloud mode.
        return -1;
    }

    /**
     * 设置当前云端播放状态
     */
    public void markCloudPaused() {
        if (mPlayerController != null) {
            mPlayerController.markCloudPaused();
        }
    }


    /**
     * Acts on the event stored by intiPlayVoice; with none stored it falls back to startMusic,
     * which resumes only from a non-user pause.
     */
    public void playVoice(Context mContext) {

        if (mTulingEven != null) {
            // For library-of-knowledge results the command comes from the emotion of a result's
            // action rather than from the operate state.
            if (mTulingEven.getIntent().getCode() == ARSUtil.ACTION_LIBRARYOFKNOW) {
                // 只处理第一个带 action 的结果
                for (TulingEven.ResultsBean resultsBean : mTulingEven.getResults()) {
                    // The loop stops at the first result that has an action, even when its emotion
                    // matches none of the four music commands.
                    if (resultsBean.getValues().getAction() != null) {
                        String emotion = resultsBean.getValues().getAction().getEmotion();
                        // Only previous, next, pause and play emotions act; any other emotion is
                        // ignored but still ends the scan.
                        if (!TextUtils.isEmpty(emotion) && (ARSUtil.ACTION_TULINGMUSIC_PRE.equals(emotion) || ARSUtil.ACTION_TULINGMUSIC_NEXT.equals(emotion) || ARSUtil.ACTION_TULINGMUSIC_PAUSE.equals(emotion) || ARSUtil.ACTION_TULINGMUSIC_PLAY.equals(emotion))) {

                            if (ARSUtil.ACTION_TULINGMUSIC_PRE.equals(emotion)) {
                                playPre();

                            } else if (ARSUtil.ACTION_TULINGMUSIC_NEXT.equals(emotion)) {
                                playNext();
                            } else if (ARSUtil.ACTION_TULINGMUSIC_PAUSE.equals(emotion)) {
                                pauseMusicUser();
                            } else if (ARSUtil.ACTION_TULINGMUSIC_PLAY.equals(emotion)) {
                                startMusicUser();
                            }
                        }
                        break;
                    }
                }
            } else if (mTulingEven.getIntent().getOperateState() == 2002 || mTulingEven.getIntent().getOperateState() == 1200) {
                // Operate state 2002 or 1200 pauses, 1300 starts, 2006 moves to the next track and
                // 2005 to the previous; any other state does nothing.
                Log.e(TAG, "pauseMusicUser ");
                pauseMusicUser();
            } else if (mTulingEven.getIntent().getOperateState() == 1300) {
                Log.e(TAG, "startMusicUser ");
                startMusicUser();
            } else if (mTulingEven.getIntent().getOperateState() == 2006) {
                Log.e(TAG, "playNext ");
                playNext();
            } else if (mTulingEven.getIntent().getOperateState() == 2005) {
                Log.e(TAG, "playPre ");
                playPre();
            }

            // Cleared on every path, so one event is acted on once and the next playVoice without
            // a new event resumes music instead.
            mTulingEven = null;
        } else {
            startMusic();
        }
    }

    /**
     * Only stores the event; nothing plays until playVoice is called.
     */
    public void intiPlayVoice(TulingEven tulingEven, Context mContext) {
        mTulingEven = tulingEven;
    }

}
