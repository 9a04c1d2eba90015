/*
 * Plays a playlist of online tracks through one Android MediaPlayer at a time, and keeps a numeric
 * play state so that system pauses and user pauses can be told apart. playMusic builds a fresh
 * player for the track at musicIndex and prepares it asynchronously. Only the prepared callback
 * starts playback, through startMusic, which also takes audio focus and silences other speech and
 * sound sources. pause, localPause and start move between the paused states, so a system pause is
 * resumed later but a user's pause survives an interruption. playNext and playPre choose the next
 * index by mode and then call playMusic.
 */
package com.quavidex.tuling.music;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.MusicUtils;
import com.demo.sisyphus.hellorobot.Util.ARSUtil;
import com.demo.sisyphus.hellorobot.Util.AVSUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class OnlinePlayerController {
    private static final String TAG = "OnlinePlayerController";

    private ArrayList<MusicInfo> musiclists = new ArrayList<MusicInfo>();
    private int musicIndex = 0;
    private MediaPlayer mediaPlayer; // 定义MediaPlayer变量
    /**
     * Selects how the next or previous index is chosen: 0 and 2 step through the list in order, 1
     * picks at random, and any other value leaves the index unchanged.
     */
    public int mode = 0;
    // 100 stopped, 101 playing, 102 paused by user, 103 paused, 104 paused by user while interrupted
    private int playState = 100;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener mOnCompletionListener) {
        this.mOnCompletionListener = mOnCompletionListener;
    }


    /**
     * The list and index checks come first so that a stale index reports false. Any exception from
     * the player, such as calling isPlaying on a released player, is logged and also reported as
     * false.
     */
    public boolean isPlaying() {
        if (musiclists.size() > 0 && musicIndex < musiclists.size() && mediaPlayer != null) {
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
                Log.e(TAG, "OnlinePlayerController isplaying exception ");
            }
        }
        return false;
    }

    private int mCurrentPosition;

    public OnlinePlayerController() {

    }

    public void playMusic() {
        if (musiclists.size() > 0 && musicIndex < musiclists.size()) {
            try {
                // The old player is released and set to null first, so a new MediaPlayer is built
                // for every track and no listener from the previous track can fire on it.
                releaseMediaPlayer();
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer(); // 创建MediaPlayer
                }
                mediaPlayer.reset();
                // Cleared before the new source is set, so start, startByUser or the pause
                // handling cannot start this player until onPrepared has run.
                isMusicPrepareComplete = false;
                final MusicInfo info = musiclists.get(musicIndex);
                Log.e(TAG, "info getDuration=" + info.getDuration() + ",music string=" + info.toString());
                try {
                    mediaPlayer.setDataSource(info.getUrl());
                } catch (IllegalStateException e) {
                    Log.e(TAG, "setDataSource IllegalStateException");
                }
                try {
                    mediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "prepareAsync IllegalStateException");
                }
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        releaseMediaPlayer();
                        Log.e(TAG, "OnError - Error code: " + what + " Extra code: " + extra);
                        // Returning false makes MediaPlayer go on to call its completion listener,
                        // so the caller's completion handling also runs on an error.
                        return false;
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.e(TAG, "setOnPreparedListener");
                        //发送更新GUI
                        sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
                        isMusicPrepareComplete = true;


                        startMusic();
                        // Stores the real length in milliseconds, taken from the prepared stream,
                        // in the playlist entry.
                        info.setDuration(mediaPlayer.getDuration());
                    }
                });
                if (mOnCompletionListener != null) {
                    mediaPlayer.setOnCompletionListener(mOnCompletionListener);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLocalPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Acts only while audio is actually playing. A normal play (101) is paused and marked 103 so
     * that start resumes it. A user pause (102) becomes 104, so the user's choice is not
     * overridden when the interruption ends.
     */
    public void localPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (playState == 101) {
                musicPause();
                playState = 103;
            } else if (playState == 102) {
                playState = 104;
            }
        }
    }

    /**
     * Resumes only a system pause (103). A pause the user made during the interruption (104) goes
     * back to plain user pause (102) without starting playback.
     */
    public void start() {
        if (mediaPlayer != null && musiclists.size() > 0 && musicIndex < musiclists.size()) {

            if (playState == 103) {
                startMusic();
            } else if (playState == 104) {
                playState = 102;
            }
        }
    }

    public void pause() {
        if (musiclists.size() > 0 && musicIndex < musiclists.size()) {
            if (mediaPlayer != null) {
                if (playState == 101) {
                    musicPause();
                    playState = 103;
                } else if (playState == 102) {
                    playState = 104;
                }
            }
        }
    }

    private MusicInfo musicinfo;

    public void setMusicInfo(MusicInfo musicinfo) {
        this.musicinfo = musicinfo;
    }


    public void startByUser() {
        if (mediaPlayer != null && musiclists.size() > 0 && musicIndex < musiclists.size()) {
            startMusic();
        }
    }

    private boolean isMusicPrepareComplete = false;

    /**
     * Does nothing until the current track is prepared. The other audio sources are shut down
     * before mediaPlayer.start so that they do not play at the same time. If voice recording is
     * already running, playback is paused at once and left in state 103, so a later start resumes
     * it.
     */
    private void startMusic() {
        if (isMusicPrepareComplete) {
            //调整到multimedia状态并申请AudioFocus
            MusicUtils.getInstance().adjustAudioManagerListener(true);
            OnlineMediaManager.getInstance().upStart();
            //释放Alink TTS
            ALinkManager.getInstance().releaseTTS(true);
            ALinkManager.getInstance().destroyMusic();
            ARSUtil.getInstatnce(CSmartApplication.getInstance().getApplicationContext()).stopSound();
            mediaPlayer.start();
            playState = 101;
            if (AVSUtil.getInstatnce(CSmartApplication.getInstance().getApplicationContext()).isStartRecord()) {
                pause();
            }
        }
    }

    public void pauseByUser() {
        if (musiclists.size() > 0 && musicIndex < musiclists.size()) {
            if (mediaPlayer != null) {
                // The state becomes 102 even if the player was not playing, so later system pauses
                // and resumes leave it alone.
                musicPause();
                playState = 102;
            }
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                musicPause();
            }
            playState = 100;
            // Releasing and clearing the reference means a later resume needs playMusic to build a
            // new player.
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    public void releaseMedia() {
        musicinfo = null;
        cloudCurrentPosition = 0;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Releases the player; the playlist and mode return to their
     * defaults.
     */
    public void destoryMedia() {
        musicIndex = 0;
        musiclists.clear();
        musicinfo = null;
        mode = 0;
        cloudCurrentPosition = 0;
        releaseMediaPlayer();
    }

    /**
     * Stops the player but does not release it. The playlist is emptied, so isPlaying, start and
     * pause do nothing until a new list is set.
     */
    public void resetMusic() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }

        musiclists.clear();
        musicinfo = null;
        musicIndex = 0;
        cloudCurrentPosition = 0;
    }

    private void musicPause() {
        OnlineMediaManager.getInstance().upPause();
        mediaPlayer.pause();
    }

    //秒为单位
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            // Rounds to the nearest second: 2499 ms gives (2499+500)/1000 = 2, and 2500 ms gives
            // 3.
            return (mediaPlayer.getCurrentPosition() + 500) / 1000;
        }
        return 0;
    }

    //秒为单位
    public void seekTo(int seconds) {
        if (mediaPlayer != null) {
            // Converts seconds to milliseconds, for example 90 becomes 90000.
            mediaPlayer.seekTo(seconds * 1000);
        }
    }

    public boolean setMusicList(ArrayList<MusicInfo> mlist) {
        Log.e("OnlineMediaManager", "setMusicList");
        // A null or empty list is rejected and returns false, and the current playlist and index
        // stay as they were. A valid list is copied into this object's own list, and playback
        // restarts from index 0.
        if (mlist != null && mlist.size() > 0) {
            this.musicIndex = 0;
            musiclists.clear();
            musiclists.addAll(mlist);
            return true;
        } else {

            return false;
        }

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public int getMusicIndex() {
        return musicIndex;
    }

    public void setMusicIndex(int musicIndex) {
        // No bounds check is made here; an out-of-range index makes the play and pause methods do
        // nothing, and getMusicInfo return null.
        this.musicIndex = musicIndex;
    }

    public MusicInfo getMusicInfo() {
        if (musiclists != null && musiclists.size() > 0 && musicIndex < musiclists.size()) {
            if (musicIndex >= 0) {
                return musiclists.get(musicIndex);
            }
        }
        return null;
    }


    /**
     * Returns the internal list itself, so changes made by the caller change the playlist.
     */
    public ArrayList<MusicInfo> getPlayList() {
        return musiclists;
    }

    public void playNext() {
        if (musiclists.size() > 0) {
            setNextIndex();
            playMusic();
        }
    }

    public void playPre() {
        if (musiclists.size() > 0) {
            setPreIndex();
            playMusic();
        }
    }

    public String getMusicUrl() {

        // When there is no valid current track, a fixed fallback string is returned instead of
        // null.
        return (musiclists.size() > 0 && musicIndex < musiclists.size()) ? musiclists.get(musicIndex).getUrl() : "cbaby";
    }

    private void sendBrocast(Intent intent) {
        CSmartApplication.getInstance().sendBroadcast(intent);
    }



    private int cloudCurrentPosition;

    public void setCloudCurrentPosition(int cloudCurrentPosition) {
        this.cloudCurrentPosition = cloudCurrentPosition;
    }

    private void setPreIndex() {
        // pl=0:order 1:random 2:single
        if (mode == 0 || mode == 2) {
            // Wraps backwards: with three tracks, index 0 becomes -1 and then 2.
            musicIndex--;
            if (musicIndex < 0) {
                musicIndex = musiclists.size() - 1;
            }
        } else if (mode == 1) {
            if (musiclists.size() > 0) {
                // The random pick can be the current index, so the same track may play again.
                musicIndex = new Random().nextInt(musiclists.size());
            }
        }
    }

    private void setNextIndex() {
        if (mode == 0 || mode == 2) {
            musicIndex++;

            // Wraps forwards: with three tracks, index 2 becomes 3, which is greater than 2, so it
            // becomes 0.
            if (musicIndex > (musiclists.size() - 1)) {
                musicIndex = 0;
            }
        } else if (mode == 1) {
            if (musiclists.size() > 0) {
                musicIndex = new Random().nextInt(musiclists.size());
            }
        }

    }
}
