/*
 * Plays music and spoken prompts through separate players and keeps them from overlapping. Music
 * URLs that look like HLS streams go to an ExoHlsPlayer; all other URLs, and every URL below API
 * 16, go to an Android MediaPlayer. Prompts always use a second MediaPlayer. When a prompt
 * finishes preparing, it pauses any started music. Integer state codes let pause and resume
 * requests arrive before the asynchronous prepare callbacks and still be honoured once they fire.
 * playTTSAndMusic chains a prompt into a track, and every outcome is reported through one
 * MediaPlayerListener.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;

/**
 * All fields are touched from the public methods and from player callbacks without
 * synchronization, so callers are expected to drive the controller from a single thread.
 */
public class MediaPlayerController {

    /**
     * @desc 播放什么格式的流
     */
    private static final int STATUS_PLAYER_NORMAL = 301;
    /**
     * Chosen by playMusic from the URL. It decides whether startMusic, pauseMusic and pauseWhenTTS
     * act on mExoPlayer or on mMusicPlayer.
     */
    private static final int STATUS_PLAYER_HLS = 302;
    private int mPlayerStatus;

    private static final String TAG = "MediaPlayerController";

    private static final int MEDIA_STATUS_TTS = 201;
    private static final int MEDIA_STATUS_MUSIC = 202;
    private static final int MEDIA_STATUS_IDLE = 203;
    /**
     * Set to music or TTS when a player is created and to idle when one is released.
     */
    private int mMediaStatus;
    /**
     * Music status
     */
    private static final int STATE_MUSIC_CREATE = 101;
    private static final int STATE_MUSIC_PLAY = 102;
    private static final int STATE_MUSIC_START = 103;
    private static final int STATE_MUSIC_PAUSE = 104;
    private static final int STATE_MUSIC_DESTROY = 105;
    private static final int STATE_PAUSE_MUSIC_NO_PREPARED = 106;
    private int mMusicState = STATE_MUSIC_DESTROY;

    /**
     * Records what pauseTTSOrMusic did. The _EXE codes mean a player really was paused and
     * startTTSOrMusic must restart it. The other codes mean a pause was asked for while nothing
     * was playing, and the matching prepared callback keeps the player paused and upgrades the
     * code to _EXE. The codes are only compared for equality, so their numeric order means
     * nothing.
     */
    private static final int STATE_INIT = 400;
    private static final int STATE_PAUSE_TTS = 401;
    private static final int STATE_PAUSE_TTS_EXE = 402;
    private static final int STATE_PAUSE_MUSIC = 403;
    private static final int STATE_PAUSE_MUSIC_EXE = 406;
    private static final int STATE_PAUSE_EXO_MUSIC = 405;
    private static final int STATE_PAUSE_EXO_MUSIC_EXE = 404;
    private int mMediaTTSOrMusicState = STATE_INIT;

    private ExoHlsPlayer mExoPlayer;

    private MediaPlayer mMusicPlayer;
    private MediaPlayer mTTSPlayer;

    private int mCurrentPosition;       // Music play position
    private int mDuration;              // Music play duration
    /**
     * Set only by the MediaPlayer path. Lets startMusic read the duration after a pause that came
     * before preparation.
     */
    private boolean mMusicPrepared;     // MediaPlayer has finished preparing

    private String mPlayUrl;
    /**
     * While true, a prompt started by playTTS also chains into playMusic(mPlayUrl) when it
     * completes or fails, and destroyTTS(false) leaves the prompt alone.
     */
    private boolean mIsPlayTTSAndMusic = false;
    private MediaPlayerListener mMediaPlayerListener;

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        this.mMediaPlayerListener = listener;
    }

    public interface MediaPlayerListener {

        void onMusicCompletion();

        void onMusicPrepared(boolean needStart);

        void onMusicDuration(MediaPlayer mediaPlayer, int duration);

        void onMusicPosition(MediaPlayer mediaPlayer, int currentPosition);

        void onMusicSeekCompletion(MediaPlayer mediaPlayer);

        void onMusicError();

        void onTTSCompletion(MediaPlayer mediaPlayer);

        void onTTSPrepared(MediaPlayer mediaPlayer);
    }

    /**
     * Controller the music state
     */
    public boolean musicCanPlay() {
        // Returns false in CREATE or PLAY, while a requested track is preparing or is prepared but
        // not yet started. Returns true in DESTROY, START, PAUSE and PAUSE_MUSIC_NO_PREPARED.
        return !(STATE_MUSIC_CREATE == mMusicState || STATE_MUSIC_PLAY == mMusicState);
    }

    public boolean isMusicPlaying() {
        return (STATE_MUSIC_START == mMusicState);
    }

    public boolean isMusicPause() {
        return (STATE_MUSIC_PAUSE == mMusicState);
    }

    /**
     * Queries the player only while the track is started and pushes the fresh value to the
     * listener. Otherwise it returns the cached value, which the prepared, completion and error
     * callbacks reset to 0. On the HLS path mMusicPlayer is null, so the cached value is returned
     * unchanged.
     */
    public int getMusicCurrentPosition() {
        if (isMusicPlaying()) {
            if (mMusicPlayer != null) {
                mCurrentPosition = mMusicPlayer.getCurrentPosition();
                if (mMediaPlayerListener != null && STATE_MUSIC_START == mMusicState) {
                    mMediaPlayerListener.onMusicPosition(mMusicPlayer, mCurrentPosition);
                }
            }
        }
        return mCurrentPosition;
    }

    /**
     * mDuration is filled only on the MediaPlayer path, in onPrepared or startMusic. For HLS
     * tracks playMusic leaves it at 0, so this returns 0 and the listener is not called.
     */
    public int getMusicDuration() {
        if (mDuration > 0 && mMediaPlayerListener != null && mMusicPlayer != null) {
            mMediaPlayerListener.onMusicDuration(mMusicPlayer, mDuration);
        }
        return mDuration;
    }

    /**
     * A prompt player takes priority: if one exists, only it is paused and the music is left as it
     * is. Because playMusic and both release methods clear both music fields before creating a
     * player, at most one of the two music branches finds a player.
     */
    public void pauseTTSOrMusic() {
        LogUtils.debug(TAG, "pauseTTSOrMusic");
        if (mTTSPlayer != null) {
            if (mTTSPlayer.isPlaying()) {
                LogUtils.debug(TAG, "pauseTTSOrMusic 1");
                mTTSPlayer.pause();
                mMediaTTSOrMusicState = STATE_PAUSE_TTS_EXE;
            } else {
                LogUtils.debug(TAG, "pauseTTSOrMusic 2");
                // The prompt is still preparing, so the request is recorded and the prompt's
                // onPrepared pauses it instead of starting it.
                mMediaTTSOrMusicState = STATE_PAUSE_TTS;
            }
        } else {
            if (mExoPlayer != null) {
                if (mExoPlayer.isPlaying()) {
                    mExoPlayer.pause();
                    this.mMusicState = STATE_MUSIC_PAUSE;
                    mMediaTTSOrMusicState = STATE_PAUSE_EXO_MUSIC_EXE;
                } else {
                    mMediaTTSOrMusicState = STATE_PAUSE_EXO_MUSIC;
                }
            }
            if (mMusicPlayer != null) {
                if (mMusicPlayer.isPlaying()) {
                    LogUtils.debug(TAG, "pauseTTSOrMusic 3");
                    mMusicPlayer.pause();
                    this.mMusicState = STATE_MUSIC_PAUSE;
                    mMediaTTSOrMusicState = STATE_PAUSE_MUSIC_EXE;
                } else {
                    LogUtils.debug(TAG, "pauseTTSOrMusic 4");
                    mMediaTTSOrMusicState = STATE_PAUSE_MUSIC;
                }
            }
        }
    }

    /**
     * Restarts only a player that pauseTTSOrMusic actually paused. Example: a pause during prompt
     * preparation gives STATE_PAUSE_TTS, onPrepared pauses the prompt and sets
     * STATE_PAUSE_TTS_EXE, and this call then starts it.
     */
    public void startTTSOrMusic() {
        LogUtils.debug(TAG, "startTTSOrMusic");
        switch (mMediaTTSOrMusicState) {
            case STATE_PAUSE_TTS_EXE:
                if (mTTSPlayer != null) {
                    LogUtils.debug(TAG, "startTTSOrMusic 1");
                    mTTSPlayer.start();
                }
                break;
            case STATE_PAUSE_EXO_MUSIC_EXE:
                if (mExoPlayer != null) {
                    LogUtils.debug(TAG, "startTTSOrMusic 3");
                    mExoPlayer.start();
                    this.mMusicState = STATE_MUSIC_START;
                }
                break;
            case STATE_PAUSE_MUSIC_EXE:
                if (mMusicPlayer != null) {
                    LogUtils.debug(TAG, "startTTSOrMusic 2");
                    mMusicPlayer.start();
                    this.mMusicState = STATE_MUSIC_START;
                }
                break;
            default:
                break;
        }
        // Resetting also drops a still-pending non-_EXE request, so a later prepared callback
        // starts its player normally instead of holding it paused.
        mMediaTTSOrMusicState = STATE_INIT;
    }

    /**
     * A player exists and has been prepared; seekMusicTo uses this so it never seeks during CREATE
     * or PAUSE_MUSIC_NO_PREPARED.
     */
    private boolean isMediaPrepared() {
        if (STATE_MUSIC_START == this.mMusicState
                || STATE_MUSIC_PAUSE == this.mMusicState
                || STATE_MUSIC_PLAY == this.mMusicState) {
            return true;
        }
        return false;
    }

    public void resetTTSOrMusicState() {
        mMediaTTSOrMusicState = STATE_INIT;
    }

    public void playMusic(String musicUrl) {
        LogUtils.debug(TAG, "playMusic url " + musicUrl);
        this.mPlayerStatus = STATUS_PLAYER_NORMAL;
        this.mPlayUrl = musicUrl;
        // HLS detection is a substring test anywhere in the URL in either of two letter cases. For
        // example, a path ending in index.m3u8 selects ExoHlsPlayer and one ending in song.mp3
        // selects MediaPlayer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // is hls url
            if (!TextUtils.isEmpty(musicUrl)) {
                if (musicUrl.contains(".m3u8")
                        || musicUrl.contains(".ts")
                        || musicUrl.contains(".m3u")
                        || musicUrl.contains(".M3U8")
                        || musicUrl.contains(".TS")
                        || musicUrl.contains(".M3U")) {
                    this.mPlayerStatus = STATUS_PLAYER_HLS;
                }
            }
        }

        // Releasing first detaches the old player's listeners so its callbacks cannot reach this
        // controller. It also resets mMediaTTSOrMusicState, which cancels any pending music pause.
        releaseMusic();
        mDuration = 0;
        mMusicPrepared = false;
        try {
            // Set before either player is built, so a pauseMusic arriving during preparation turns
            // CREATE into PAUSE_MUSIC_NO_PREPARED.
            this.mMusicState = STATE_MUSIC_CREATE;
            if (STATUS_PLAYER_HLS == this.mPlayerStatus) {
                mExoPlayer = new ExoHlsPlayer();
                this.mMediaStatus = MEDIA_STATUS_MUSIC;
                ExoHlsPlayer.OnEventPlayer mediaPlayerListener = new ExoHlsPlayer.OnEventPlayer() {
                    @Override
                    public void onPlayError() {
                        mCurrentPosition = 0;
                        releaseMusic();
                        if (mMediaPlayerListener != null) {
                            mMediaPlayerListener.onMusicError();
                        }
                    }

                    @Override
                    public void onPrepared() {
                        mCurrentPosition = 0;
                        // If the track was paused before it was prepared, nothing is reported
                        // here; a later startMusic moves it to PAUSE and reports
                        // onMusicPrepared(false).
                        if (STATE_PAUSE_MUSIC_NO_PREPARED != mMusicState) {
                            mMusicState = STATE_MUSIC_PLAY;
                            if (mMediaPlayerListener != null) {
                                // A pause requested during preparation is honoured by telling the
                                // listener not to start. The code is upgraded to _EXE so that
                                // startTTSOrMusic later calls mExoPlayer.start().
                                if (STATE_PAUSE_EXO_MUSIC == mMediaTTSOrMusicState) {
                                    mMediaPlayerListener.onMusicPrepared(false);
                                    mMediaTTSOrMusicState = STATE_PAUSE_EXO_MUSIC_EXE;
                                } else {
                                    mMediaPlayerListener.onMusicPrepared(true);
                                }
                            }
                        }

                    }

                    @Override
                    public void onCompletion() {
                        mCurrentPosition = 0;
                        if (mMediaPlayerListener != null) {
                            mMediaPlayerListener.onMusicCompletion();
                        }
                    }
                };

                mExoPlayer.setEventListener(mediaPlayerListener);
                mExoPlayer.playUrl(musicUrl);
            } else {
                // MediaPlayer path: the listeners are wired before setDataSource and prepareAsync
                // so no callback is missed.
                mMusicPlayer = new MediaPlayer();
                this.mMediaStatus = MEDIA_STATUS_MUSIC;
                mMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mCurrentPosition = 0;
                        if (mMediaPlayerListener != null) {
                            mMediaPlayerListener.onMusicCompletion();
                        }
                    }
                });

                mMusicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        mCurrentPosition = 0;
                        // The failed player is released and both fields are nulled, so the state
                        // returns to DESTROY before the listener hears of the error.
                        releaseMusic();
                        if (mMediaPlayerListener != null) {
                            mMediaPlayerListener.onMusicError();
                        }
                        // Returning false would normally make MediaPlayer follow with a completion
                        // callback, but releaseMusic has already detached that listener.
                        return false;
                    }
                });
                mMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mCurrentPosition = 0;
                        // Set even when the track was paused before preparation, so startMusic can
                        // fetch the duration afterwards.
                        mMusicPrepared = true;
                        if (STATE_PAUSE_MUSIC_NO_PREPARED != mMusicState) {
                            mMusicState = STATE_MUSIC_PLAY;
                            if (mMediaPlayerListener != null) {
                                // Same pending-pause handling as the HLS path: report that the
                                // track should not start and upgrade the code to
                                // STATE_PAUSE_MUSIC_EXE.
                                if (STATE_PAUSE_MUSIC == mMediaTTSOrMusicState) {
                                    mMediaPlayerListener.onMusicPrepared(false);
                                    mMediaTTSOrMusicState = STATE_PAUSE_MUSIC_EXE;
                                } else {
                                    mMediaPlayerListener.onMusicPrepared(true);
                                }
                            }
                            // getDuration is read only after preparation, because MediaPlayer has
                            // no valid duration before then.
                            mDuration = mMusicPlayer.getDuration();
                            if (mMediaPlayerListener != null) {
                                mMediaPlayerListener.onMusicDuration(mediaPlayer, mDuration);
                            }
                        }
                    }
                });
                mMusicPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        if (mMediaPlayerListener != null) {
                            mMediaPlayerListener.onMusicSeekCompletion(mediaPlayer);
                        }
                    }
                });
                mMusicPlayer.setDataSource(musicUrl);
                mMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // prepareAsync returns at once, and the state stays CREATE until onPrepared fires.
                mMusicPlayer.prepareAsync();
            }
        } catch (Exception e) {
            releaseMusic();
            if (mMediaPlayerListener != null) {
                mMediaPlayerListener.onMusicError();
            }
        }
    }

    /**
     * The argument goes straight to MediaPlayer.seekTo, which takes a position in milliseconds.
     * The call is ignored on the HLS path and before preparation.
     */
    public void seekMusicTo(int duration) {
        if (mMusicPlayer != null) {
            if (isMediaPrepared()) {
                mMusicPlayer.seekTo(duration);
            }
        }
    }

    /**
     * Discards any earlier prompt; destroyTTS(true) also clears a pending pause record. Music is
     * not touched until this prompt is prepared, and nothing here resumes it afterwards.
     */
    public void playTTS(final String ttsUrl) {
        destroyTTS(true);
        try {
            mTTSPlayer = new MediaPlayer();
            mTTSPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The prompt is released before the listener runs, so mTTSPlayer is already
                    // null and the MediaPlayer passed on has been released.
                    destroyTTS(true);
                    if (mMediaPlayerListener != null) {
                        mMediaPlayerListener.onTTSCompletion(mediaPlayer);
                    }
                    // mIsPlayTTSAndMusic is not cleared at the start of playTTS. If a
                    // playTTSAndMusic chain was still pending, this prompt's end starts
                    // playMusic(mPlayUrl) in its place.
                    if (mIsPlayTTSAndMusic) {
                        mIsPlayTTSAndMusic = false;
                        playMusic(mPlayUrl);
                    }
                }
            });
            mTTSPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    destroyTTS(true);
                    if (mMediaPlayerListener != null) {
                        mMediaPlayerListener.onTTSCompletion(mediaPlayer);
                    }
                    if (mIsPlayTTSAndMusic) {
                        mIsPlayTTSAndMusic = false;
                        playMusic(mPlayUrl);
                    }
                    return false;
                }
            });
            mTTSPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (isMusicPlaying()) {
                        // Started music is paused so the prompt plays alone; pauseWhenTTS is used
                        // because pauseMusic would destroy this prompt.
                        pauseWhenTTS();
                    }
                    // A pause requested while the prompt was preparing keeps it paused and
                    // upgrades the code so startTTSOrMusic can resume it.
                    if (STATE_PAUSE_TTS == mMediaTTSOrMusicState) {
                        mTTSPlayer.pause();
                        mMediaTTSOrMusicState = STATE_PAUSE_TTS_EXE;
                    } else {
                        mTTSPlayer.start();
                    }
                    if (mMediaPlayerListener != null) {
                        mMediaPlayerListener.onTTSPrepared(mediaPlayer);
                    }
                }
            });
            mTTSPlayer.setDataSource(ttsUrl);
            mTTSPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mTTSPlayer.prepareAsync();
        } catch (Exception e) {
            // A setup failure drops the prompt without telling the listener.
            destroyTTS(true);
        }
    }

    /**
     * Stops any prompt and any music, then plays the prompt. When the prompt completes or fails,
     * or its setup throws, playMusic(musicUrl) starts the track. Unlike playTTS, the listener gets
     * onTTSPrepared but never onTTSCompletion.
     */
    public void playTTSAndMusic(final String ttsUrl, final String musicUrl) {
        this.mPlayUrl = musicUrl;
        destroyTTS(true);
        // Releases both music players without touching mMediaTTSOrMusicState, which
        // destroyTTS(true) has just reset anyway.
        releaseMusicNotChangeState();
        try {
            mIsPlayTTSAndMusic = true;
            mTTSPlayer = new MediaPlayer();
            this.mMediaStatus = MEDIA_STATUS_TTS;
            mTTSPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    LogUtils.debug(TAG, "mTTSPlayer onCompletion musicUrl :" + musicUrl);
                    destroyTTS(true);
                    mIsPlayTTSAndMusic = false;
                    // Uses the captured musicUrl rather than mPlayUrl, so the track requested with
                    // this prompt is the one that follows it.
                    playMusic(musicUrl);
                }
            });
            mTTSPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    LogUtils.debug(TAG, "mTTSPlayer onError musicUrl :" + musicUrl);
                    destroyTTS(true);
                    mIsPlayTTSAndMusic = false;
                    playMusic(musicUrl);
                    return false;
                }
            });
            mTTSPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    LogUtils.debug(TAG, "mTTSPlayer onPrepared musicUrl :" + musicUrl);
                    if (isMusicPlaying()) {
                        pauseWhenTTS();
                    }
                    if (STATE_PAUSE_TTS == mMediaTTSOrMusicState) {
                        mTTSPlayer.pause();
                        mMediaTTSOrMusicState = STATE_PAUSE_TTS_EXE;
                    } else {
                        mTTSPlayer.start();
                    }
                    if (mMediaPlayerListener != null) {
                        mMediaPlayerListener.onTTSPrepared(mediaPlayer);
                    }
                }
            });
            mTTSPlayer.setDataSource(ttsUrl);
            mTTSPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mTTSPlayer.prepareAsync();
        } catch (Exception e) {
            destroyTTS(true);
            mIsPlayTTSAndMusic = false;
            playMusic(musicUrl);
        }
    }

    /**
     * From PLAY or PAUSE this starts the player. From PAUSE_MUSIC_NO_PREPARED it only moves to
     * PAUSE and reports onMusicPrepared(false). Trace: playMusic, then pauseMusic (CREATE to
     * NO_PREPARED), then onPrepared stays silent, then startMusic (PAUSE), then startMusic again
     * (START).
     */
    public void startMusic() {
        if (STATUS_PLAYER_HLS == this.mPlayerStatus) {
            if (mExoPlayer != null) {
                if (STATE_MUSIC_PAUSE == this.mMusicState
                        || STATE_MUSIC_PLAY == this.mMusicState) {
                    this.mMusicState = STATE_MUSIC_START;
                    mExoPlayer.start();
                } else if (STATE_PAUSE_MUSIC_NO_PREPARED == this.mMusicState) {
                    this.mMusicState = STATE_MUSIC_PAUSE;
                    if (mMediaPlayerListener != null) {
                        mMediaPlayerListener.onMusicPrepared(false);
                    }
                }
            }
        } else {
            if (mMusicPlayer != null) {
                if (STATE_MUSIC_PAUSE == this.mMusicState
                        || STATE_MUSIC_PLAY == this.mMusicState) {
                    this.mMusicState = STATE_MUSIC_START;
                    mMusicPlayer.start();
                } else if (STATE_PAUSE_MUSIC_NO_PREPARED == this.mMusicState) {
                    this.mMusicState = STATE_MUSIC_PAUSE;
                    if (mMediaPlayerListener != null) {
                        mMediaPlayerListener.onMusicPrepared(false);
                    }
                    // If preparation has not finished, the duration is left for onPrepared, which
                    // now runs its normal branch because the state is no longer NO_PREPARED.
                    if (mMusicPrepared) {
                        mDuration = mMusicPlayer.getDuration();
                        if (mMediaPlayerListener != null) {
                            mMediaPlayerListener.onMusicDuration(mMusicPlayer, mDuration);
                        }
                    }
                }
            }
        }
    }

    /**
     * Also destroys any prompt. A pause before the track is started, in CREATE or PLAY, becomes
     * PAUSE_MUSIC_NO_PREPARED instead of calling pause on the player.
     */
    public void pauseMusic() {
        destroyTTS(true);
        if (STATUS_PLAYER_HLS == this.mPlayerStatus) {
            if (mExoPlayer != null) {
                if (isMusicPlaying()) {
                    this.mMusicState = STATE_MUSIC_PAUSE;
                    mExoPlayer.pause();
                } else if (STATE_MUSIC_CREATE == this.mMusicState
                        || STATE_MUSIC_PLAY == this.mMusicState) {
                    this.mMusicState = STATE_PAUSE_MUSIC_NO_PREPARED;
                }
            }
        } else {
            if (mMusicPlayer != null) {
                if (isMusicPlaying()) {
                    this.mMusicState = STATE_MUSIC_PAUSE;
                    mMusicPlayer.pause();
                } else if (STATE_MUSIC_CREATE == this.mMusicState
                        || STATE_MUSIC_PLAY == this.mMusicState) {
                    this.mMusicState = STATE_PAUSE_MUSIC_NO_PREPARED;
                }
            }
        }
    }

    /**
     * Same transitions as pauseMusic but without destroyTTS, because it runs inside the prompt's
     * onPrepared and must not release that prompt.
     */
    private void pauseWhenTTS() {
        if (STATUS_PLAYER_HLS == this.mPlayerStatus) {
            if (mExoPlayer != null) {
                if (isMusicPlaying()) {
                    this.mMusicState = STATE_MUSIC_PAUSE;
                    mExoPlayer.pause();
                } else if (STATE_MUSIC_CREATE == this.mMusicState
                        || STATE_MUSIC_PLAY == this.mMusicState) {
                    this.mMusicState = STATE_PAUSE_MUSIC_NO_PREPARED;
                }
            }
        } else {
            if (mMusicPlayer != null) {
                if (isMusicPlaying()) {
                    this.mMusicState = STATE_MUSIC_PAUSE;
                    mMusicPlayer.pause();
                } else if (STATE_MUSIC_CREATE == this.mMusicState
                        || STATE_MUSIC_PLAY == this.mMusicState) {
                    this.mMusicState = STATE_PAUSE_MUSIC_NO_PREPARED;
                }
            }
        }
    }

    /**
     * Same release as releaseMusic except that mMediaTTSOrMusicState is left unchanged.
     */
    private void releaseMusicNotChangeState() {
        if (mMusicPlayer != null) {
            // Listeners are detached first so the old player cannot call back into this controller
            // once it has been replaced.
            mMusicPlayer.setOnSeekCompleteListener(null);
            mMusicPlayer.setOnCompletionListener(null);
            mMusicPlayer.setOnPreparedListener(null);
            mMusicPlayer.setOnErrorListener(null);
            try {
                if (mMusicPlayer.isPlaying()) {
                    mMusicPlayer.pause();
                }
                // Even if reset or release throws, the state becomes DESTROY and idle and the
                // field is nulled, so the controller never keeps a half-released player.
                mMusicPlayer.reset();
                mMusicPlayer.release();

                this.mMusicState = STATE_MUSIC_DESTROY;
                this.mMediaStatus = MEDIA_STATUS_IDLE;
            } catch (Exception e) {
                this.mMusicState = STATE_MUSIC_DESTROY;
                this.mMediaStatus = MEDIA_STATUS_IDLE;
                mMusicPlayer = null;
            }
            mMusicPlayer = null;
        }

        if (mExoPlayer != null) {
            try {
                mExoPlayer.release();
                this.mMusicState = STATE_MUSIC_DESTROY;
                this.mMediaStatus = MEDIA_STATUS_IDLE;
            } catch (Exception e) {
                this.mMusicState = STATE_MUSIC_DESTROY;
                this.mMediaStatus = MEDIA_STATUS_IDLE;
                mExoPlayer = null;
            }
            mExoPlayer = null;
        }
    }

    /**
     * Called by playMusic, by both music error callbacks and by the setup failure path. It does
     * not clear mCurrentPosition or mDuration, and it changes mMusicState only when a player
     * existed.
     */
    public void releaseMusic() {
        if (mMusicPlayer != null) {
            mMusicPlayer.setOnSeekCompleteListener(null);
            mMusicPlayer.setOnCompletionListener(null);
            mMusicPlayer.setOnPreparedListener(null);
            mMusicPlayer.setOnErrorListener(null);
            try {
                if (mMusicPlayer.isPlaying()) {
                    mMusicPlayer.pause();
                }
                mMusicPlayer.reset();
                mMusicPlayer.release();

                this.mMusicState = STATE_MUSIC_DESTROY;
                this.mMediaStatus = MEDIA_STATUS_IDLE;
            } catch (Exception e) {
                this.mMusicState = STATE_MUSIC_DESTROY;
                this.mMediaStatus = MEDIA_STATUS_IDLE;
                mMusicPlayer = null;
            }
            mMusicPlayer = null;
        }

        if (mExoPlayer != null) {
            try {
                mExoPlayer.release();
                this.mMusicState = STATE_MUSIC_DESTROY;
                this.mMediaStatus = MEDIA_STATUS_IDLE;
            } catch (Exception e) {
                this.mMusicState = STATE_MUSIC_DESTROY;
                this.mMediaStatus = MEDIA_STATUS_IDLE;
                mExoPlayer = null;
            }
            mExoPlayer = null;
        }
        // Clears any pause record, so a pending or performed pause is no longer resumed by
        // startTTSOrMusic.
        mMediaTTSOrMusicState = STATE_INIT;
    }

    /**
     * need=true always destroys. need=false destroys only when no prompt-then-music chain is
     * pending, so such a request cannot cut the chain. Whenever it runs it resets
     * mMediaTTSOrMusicState, even a music record: after pauseTTSOrMusic paused music, pauseMusic
     * calls this and startTTSOrMusic then resumes nothing.
     */
    public void destroyTTS(boolean need) {
        if (need || !mIsPlayTTSAndMusic) {
            if (mTTSPlayer != null) {
                mTTSPlayer.setOnCompletionListener(null);
                mTTSPlayer.setOnPreparedListener(null);
                mTTSPlayer.setOnErrorListener(null);
                try {
                    if (mTTSPlayer.isPlaying()) {
                        mTTSPlayer.pause();
                    }
                    mTTSPlayer.reset();
                    mTTSPlayer.release();
                    mMediaStatus = MEDIA_STATUS_IDLE;
                } catch (Exception e) {
                    mMediaStatus = MEDIA_STATUS_IDLE;
                }
                mTTSPlayer = null;
            }
            mMediaTTSOrMusicState = STATE_INIT;
        }
    }
}
