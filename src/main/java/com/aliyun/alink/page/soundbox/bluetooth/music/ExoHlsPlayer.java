/*
 * Wraps one HlsPlayer per URL and turns its state callbacks into three events for an
 * OnEventPlayer. playUrl builds the renderer builder from the context held by SpeechManager,
 * registers the listener and prepares with playWhenReady false, so nothing sounds until start is
 * called. pause, start and isPlaying only flip or read the playWhenReady flag of the current
 * HlsPlayer, and do nothing before playUrl or after release.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

/**
 * 播放的逻辑封装在这里
 */
public class ExoHlsPlayer {

    private HlsRendererBuilder mBuilder;
    private HlsPlayer mPlayer;
    private OnEventPlayer mEventListener;
    /**
     * Set on the first ready state after playUrl and cleared only by release, so onPrepared fires
     * at most once until release.
     */
    private boolean mIsPlaying;

    public void setEventListener(OnEventPlayer onEventPlayer) {
        this.mEventListener = onEventPlayer;
    }

    public void playUrl(String url) {
        mBuilder = new HlsRendererBuilder(SpeechManager.getInstance().getContext(), "alink_speech_ExoHlsPlayer", url, null);
        mPlayer = new HlsPlayer(mBuilder);
        mPlayer.addListener(new HlsPlayer.Listener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                // These codes are the states HlsPlayer reports. A later ready report, as after
                // pause and start, does not fire onPrepared again because mIsPlaying is already
                // set.
                if (4 == playbackState) {
                    //准备
                    if (!mIsPlaying) {
                        mIsPlaying = true;
                        if (mEventListener != null) {
                            mEventListener.onPrepared();
                        }
                    }
                } else if (5 == playbackState) {
                    //结束
                    if (mEventListener != null) {
                        mEventListener.onCompletion();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (mEventListener != null) {
                    mEventListener.onPlayError();
                }
            }
        });
        mPlayer.setPlayWhenReady(false);
        mPlayer.prepare();
    }

    /**
     * 释放播放器
     */
    public void release() {
        if (mPlayer != null) {
            mPlayer.removeListener();
            mPlayer.release();
            mPlayer = null;
        }
        mIsPlaying = false;
        mBuilder = null;
    }

    public interface OnEventPlayer {

        /**
         * 播放完成
         */
        void onCompletion();

        /**
         * 准备
         */
        void onPrepared();

        /**
         * 播放错误
         */
        void onPlayError();

    }

    /**
     * 暂停
     */
    public void pause() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * 开始
     */
    public void start() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * 是否在播放
     */
    public boolean isPlaying() {
        // Reports the requested playWhenReady flag, which stays true after start even while
        // buffering or after the stream has ended.
        if (mPlayer != null) {
            return mPlayer.getPlayWhenReady();
        }
        return false;
    }
}
