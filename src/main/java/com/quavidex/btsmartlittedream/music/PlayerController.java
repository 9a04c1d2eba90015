/*
 * Plays a queue of MusicInfo through one MediaPlayer, or, when the application reports cloud
 * music, forwards commands to ALinkManager; most methods branch on isCloud first. Two integer
 * states track playback, playState for local and playCloudState for cloud, using 100 stopped, 101
 * playing, 102 user paused, 103 paused and 104 paused again after a user pause. Non-user start and
 * pause only move 103 to 101 and 104 to 102 and the reverse, so a system resume never undoes a
 * user pause, while startByUser and pauseByUser set the state outright. playMusic loads the track
 * at musicIndex and starts it from the prepared callback; the completion callback picks the next
 * index from mode and plays again, and the error callback records failures and stops the automatic
 * advance once every queued track has failed. Events reach the registered onMusicEventListener.
 */
package com.quavidex.btsmartlittedream.music;

import android.media.MediaPlayer;
import android.util.Log;

import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.utils.MusicUtils;
import com.quavidex.btsmartlittedream.utils.SqlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class PlayerController {
    private static final String TAG = PlayerController.class.getSimpleName();
    /**
     * Filled only by copying in setMusicList; getPlayList hands out this same object.
     */
    private ArrayList<MusicInfo> musiclists = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    /*用于记录播放状态
     * 100.停止，101.播放，102.用户暂停，103.暂停，104.用户暂停后再暂停
     */
    private int playState = 100;
    /**
     * Same state codes as playState, applied to cloud playback; ALinkManager itself is queried
     * only for isPlaying.
     */
    private int playCloudState = 100;
    /**
     * 1 picks a random track; 0 and 2 step by one with wraparound, and 2 also replays the same
     * track when one finishes.
     */
    public int mode = 0;
    private MusicInfo musicinfo;
    /**
     * Position in musiclists; destoryMedia sets it to -1, which setNextIndex turns into 0.
     */
    private int musicIndex;
    private int mCurrentPosition;
    /**
     * Milliseconds, as pushed in through setCloudCurrentPosition; read back rounded to seconds.
     */
    private int cloudCurrentPosition;
    /**
     * Keyed by URL, so a track that fails repeatedly counts once when compared with the queue
     * size.
     */
    private HashMap<String, MusicInfo> failedTracks = new HashMap<>();
    private onMusicEventListener mMusicEventListener;
    /**
     * Set false once every queued track has failed; the next completion then plays nothing and
     * restores it to true.
     */
    private boolean isPlayMusicLoop = true;


    public HashMap<String, MusicInfo> getFailedTracks() {
        return failedTracks;
    }

    public void setFailedTracks(HashMap<String, MusicInfo> failedTracks) {
        this.failedTracks = failedTracks;
    }

    public void setMusicEventListener(onMusicEventListener musicEventListener) {
        mMusicEventListener = musicEventListener;
    }

    /**
     * Read from the application on every call, so a switch between cloud and local takes effect at
     * the next command.
     */
    private boolean isCloud() {
        if (CSmartApplication.getInstance().getCloudMusic()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 返回当前是否在播放
     *
     * @return
     */
    public boolean isPlaying() {

        if (isCloud()) {
            return ALinkManager.getInstance().isPlaying();
        } else {
            // Without a valid queue position the local player is not consulted and false is
            // returned.
            if (musiclists.size() > 0 && musicIndex < musiclists.size()) {
                if (mediaPlayer != null) {
                    return mediaPlayer.isPlaying();
                }
            }
        }
        return false;
    }

    /**
     * 返回当前本地音乐是否在播放
     *
     * @return
     */
    public boolean isLocalPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * 暂停播放（主要用于本地音乐的播放，即天气，笑话等播报状态时，更新播放状态）
     */
    public void localPause() {
        // 101 becomes 103 and the player pauses; 102 becomes 104 with no player call, keeping the
        // user's pause on record.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (playState == 101) {
                mediaPlayer.pause();
                playState = 103;
            } else if (playState == 102) {
                playState = 104;
            }
        }
    }

    /**
     * 开始播放
     */
    public void start() {

        // Cloud music resumes only from 103; from 104 the state returns to 102 so a user pause
        // survives, and other states are left alone.
        if (isCloud()) {
            if (playCloudState == 103) {
                playCloudState = 101;
                ALinkManager.getInstance().releaseTTS(false);
                ALinkManager.getInstance().startMusic(0);
                ALinkManager.getInstance().adjustAudioManagerListener(true);
            } else if (playCloudState == 104) {
                playCloudState = 102;

            }
        } else {
            if (mediaPlayer != null && musiclists.size() > 0 && musicIndex < musiclists.size()) {
                if (playState == 103) {
                    mediaPlayer.start();
                    MusicUtils.getInstance().adjustAudioManagerListener(true);
                    playState = 101;
                    // Resuming locally also has ALinkManager release its speech and destroy its
                    // own music.
                    ALinkManager.getInstance().releaseTTS(true);
                    ALinkManager.getInstance().destroyMusic();

                } else if (playState == 104) {
                    playState = 102;

                }
            }
        }


    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Mirror of start: only 101 and 102 change, to 103 and 104; a stopped player is left
        // untouched.
        if (isCloud()) {
            if (playCloudState == 101) {
                ALinkManager.getInstance().pauseMusic();
                playCloudState = 103;

            } else if (playCloudState == 102) {

                playCloudState = 104;
            }
        } else {
            if (musiclists.size() > 0 && musicIndex < musiclists.size()) {
                if (mediaPlayer != null) {
                    if (playState == 101) {
                        mediaPlayer.pause();
                        playState = 103;

                    } else if (playState == 102) {

                        playState = 104;
                    }
                }
            }
        }
    }

    /**
     * 手动点击暂停后再启动
     */
    public void startByUser() {
        // Unlike start, this resumes from any state and sets playing outright.
        if (isCloud()) {
            playCloudState = 101;
            ALinkManager.getInstance().adjustAudioManagerListener(true);
            ALinkManager.getInstance().releaseTTS(false);
            ALinkManager.getInstance().startMusic(0);

        } else {
            if (mediaPlayer != null && musiclists.size() > 0 && musicIndex < musiclists.size()) {
                MusicUtils.getInstance().adjustAudioManagerListener(true);
                mediaPlayer.start();
                playState = 101;
                ALinkManager.getInstance().releaseTTS(true);
                ALinkManager.getInstance().destroyMusic();

            }
        }

    }

    /**
     * 手动点击暂停
     */
    public void pauseByUser() {
        // Sets the user-paused state whatever the current state is.
        if (isCloud()) {
            playCloudState = 102;
            ALinkManager.getInstance().pauseMusic();
        } else {
            if (musiclists.size() > 0 && musicIndex < musiclists.size()) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    playState = 102;

                }
            }
        }
    }

    /**
     * 停止播放（主要用于本地播放stop 操作）
     */
    public void stop() {
        // Locally the player is released and nulled, so the next playMusic builds a new one; state
        // returns to stopped.
        if (isCloud()) {
            ALinkManager.getInstance().destroyMusic();
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                playState = 100;
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }


    /**
     * 获取播放的进度（秒）
     *
     * @return
     */
    public int getCurrentPosition() {

        if (isCloud()) {
            // Rounds milliseconds to the nearest second: 1499 gives 1, 1500 gives 2.
            return (cloudCurrentPosition + 500) / 1000;
        } else {
            if (mediaPlayer != null) {
                return (mediaPlayer.getCurrentPosition() + 500) / 1000;
            } else {
                return 0;
            }
        }
    }

    /**
     * 设置播放的进度
     *
     * @param progress
     */
    public void seekTo(int progress) {
        if (isCloud()) {
            // Incoming progress is seconds; both paths seek in milliseconds.
            ALinkManager.getInstance().seekTo(progress * 1000);
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(progress * 1000);
            }
        }

    }


    /**
     * 赋值播放内容
     *
     * @param list
     * @return
     */
    public boolean setMusicList(ArrayList<MusicInfo> list) {
        // Null or empty input leaves the queue untouched and returns false.
        if (list != null && list.size() > 0) {
            musiclists.clear();
            musiclists.addAll(list);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前播放的index
     *
     * @return
     */
    public int getMusicIndex() {
        // Cloud mode has no queue position, so -1 is returned.
        if (isCloud())
            return -1;
        else
            return musicIndex;
    }

    /**
     * 设置当前播放的音乐信息
     *
     * @param musicinfo
     */
    public void setMusicInfo(MusicInfo musicinfo) {
        // Setting cloud info marks cloud playback as playing; in local mode the cloud state resets
        // to stopped.
        if (isCloud()) {
            playCloudState = 101;
        } else {
            playCloudState = 100;
        }
        // Read back by getMusicInfo only in cloud mode; locally the track comes from the queue.
        this.musicinfo = musicinfo;
    }

    /**
     * @return 获取当前播放的音乐信息
     */
    public MusicInfo getMusicInfo() {
        if (isCloud()) {
            return musicinfo;
        } else {
            // Returns the queue entry only when the index lies within 0 and size minus one.
            if (musiclists != null && musiclists.size() > 0 && musicIndex < musiclists.size()) {
                if (musicIndex >= 0) {
                    return musiclists.get(musicIndex);
                }
            }
        }
        return null;
    }

    /**
     * 播放下一首
     */
    public void playNext() {
        if (isCloud()) {
            ALinkManager.getInstance().nextMusic();
        } else {
            // The index moves first, then the error flag clears, then the new track loads, and
            // finally ALinkManager's speech and music are released.
            if (musiclists.size() > 0) {
                setNextIndex();
                CSmartApplication.getInstance().setMusicError(false);
                playMusic();
                ALinkManager.getInstance().releaseTTS(true);
                ALinkManager.getInstance().destroyMusic();
            }
        }
    }

    /**
     * 播放上一首
     */
    public void playPre() {
        if (isCloud()) {
            ALinkManager.getInstance().preMusic();
        } else {
            if (musiclists.size() > 0) {
                CSmartApplication.getInstance().setMusicError(false);
                setPreIndex();
                playMusic();
            }
        }
    }

    /**
     * Clears the queue, index, track info, mode and cloud position and drops the player reference;
     * playState keeps its value.
     */
    public void destoryMedia() {
        musicIndex = -1;
        musiclists.clear();
        musicinfo = null;
        mode = 0;
        cloudCurrentPosition = 0;
        mediaPlayer = null;
    }

    /**
     * 释放
     */
    public void releaseMedia() {

        // Only cloud track info and position are cleared; local state is not affected.
        if (isCloud()) {

            musicinfo = null;
            cloudCurrentPosition = 0;
        }
    }


    /**
     * 设置播放模式
     *
     * @param mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 获取播放模式
     *
     * @return
     */
    public int getMode() {
        return mode;
    }

    public String getMusicUrl() {
        // Empty string when the index is past the end of the queue.
        if (musiclists.size() > 0 && musicIndex < musiclists.size()) {
            return musiclists.get(musicIndex).getUrl();
        }
        return "";
    }

    public void setMusicIndex(int musicIndex) {
        this.musicIndex = musicIndex;
    }

    public ArrayList<MusicInfo> getPlayList() {
        return musiclists;
    }

    public void setCloudCurrentPosition(int cloudCurrentPosition) {
        this.cloudCurrentPosition = cloudCurrentPosition;
    }

    /**
     * Does nothing when the queue is empty or the index is past its end; otherwise loads and
     * prepares the current track.
     */
    public void playMusic() {
        if (musiclists.size() > 0
                && musicIndex < musiclists.size()) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();  //创建MediaPlayer
                }
                // reset returns the player to idle so setDataSource can be called on a reused
                // player.
                mediaPlayer.reset();
                final MusicInfo info = musiclists.get(musicIndex);
                Log.e(TAG, "info getDuration=" + info.getDuration());
                // Returning false from onError makes MediaPlayer call the completion listener
                // next, which advances to another track.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        //播放出错 回调
                        Log.e(TAG, "OnError - Error code: " + what + " Extra code: " + extra);
                        if (info != null) {
                            TrackManager.getInstance().deleteError(info);
                            failedTracks.put(info.getUrl(), info);
                        }
                        // Example: with three queued tracks, once all three have failed the sizes
                        // match and the automatic advance stops.
                        if (failedTracks.size() == musiclists.size()) {
                            isPlayMusicLoop = false;

                        }
                        mMusicEventListener.onPlayMusicOnError();

                        return false;
                    }
                });

                if (info != null && info.getUrl() != null) {
                    try {
                        mediaPlayer.setDataSource(info.getUrl());
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "setDataSource IllegalStateException");
                    }

                    try {
                        // Preparation runs in the background; playback begins in the prepared
                        // callback.
                        mediaPlayer.prepareAsync();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "prepareAsync IllegalStateException");
                    }
                } else {
                    Log.e(TAG, "info.getUrl() is null");
                }

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        Log.e(TAG, "setOnPreparedListener");
                        if (mediaPlayer != null) {
                            // During an animation the track is prepared but not started, and state
                            // 103 lets a later start resume it.
                            if (CSmartApplication.getInstance().isAnimation()) {
                                playState = 103;
                                info.setDuration(mediaPlayer.getDuration());
                                // Only tracks with a non-negative id are saved to the recently
                                // played list.
                                if (info.getId() >= 0) {
                                    SqlUtil.insertRecentlyTrack(info, CSmartApplication.getInstance().getString(R.string.recently_played));
                                }
                            } else {
                                mediaPlayer.start();
                                MusicUtils.getInstance().adjustAudioManagerListener(true);
                                playState = 101;
                                info.setDuration(mediaPlayer.getDuration());
                                if (info.getId() >= 0) {
                                    SqlUtil.insertRecentlyTrack(info, CSmartApplication.getInstance().getString(R.string.recently_played));
                                }
                                mMusicEventListener.OnPlayMusicPrepared();
                            }

                        }

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer mp) {
                        Log.e(TAG, "setOnCompletionListener");
                        if (isPlayMusicLoop) {
                            // Mode 2 keeps the index, so the same track plays again.
                            if (2 != mode) {
                                setNextIndex();
                            }
                            playMusic();
                        } else {
                            // Playback stays stopped this time, and the flag and failure map reset
                            // so later plays can loop again.
                            isPlayMusicLoop = true;
                            failedTracks.clear();
                        }

                        mMusicEventListener.onPlayMusicComplete();

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Example for modes 0 and 2: index 0 in a five-track queue wraps to 4; mode 1 may pick the
     * current track again; any other mode leaves the index unchanged.
     */
    private void setPreIndex() {
        switch (mode) {
            case 0:
            case 2:
                musicIndex = musicIndex - 1;
                if (musicIndex < 0) {
                    musicIndex = musiclists.size() - 1;
                }
                break;
            case 1:
                if (musiclists.size() > 0) {
                    musicIndex = new Random().nextInt(musiclists.size());
                }
                break;

        }
    }

    /**
     * Example for modes 0 and 2: index 4 in a five-track queue wraps to 0, and -1 becomes 0.
     */
    private void setNextIndex() {
        switch (mode) {
            case 0:
            case 2:
                musicIndex = musicIndex + 1;
                if (musicIndex > musiclists.size() - 1) {
                    musicIndex = 0;
                }
                break;
            case 1:
                if (musiclists.size() > 0) {
                    musicIndex = new Random().nextInt(musiclists.size());
                }
                break;

        }
    }

    /**
     * Applies the same cloud transitions as pause without calling ALinkManager, recording a pause
     * that happened elsewhere.
     */
    public void markCloudPaused() {
        if (isCloud()) {
            if (playCloudState == 101) {
                playCloudState = 103;
            } else if (playCloudState == 102) {
                playCloudState = 104;
            }
        }
    }

    /**
     * setMusicEventListener must be called before playMusic, since the player callbacks call the
     * listener without checking for null.
     */
    public interface onMusicEventListener {

        void onPlayMusicComplete();


        void onPlayMusicOnError();


        void OnPlayMusicPrepared();

    }
}
