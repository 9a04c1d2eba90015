// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer:exoplayer r1.x, not served; Maven Central has only the 2.x API): player interface, plays through android.media.MediaPlayer.
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    long UNKNOWN_TIME = -1;

    final class Factory {
        private Factory() {
        }

        /**
         * The two buffer durations are ignored in this stub, unlike ExoPlayer 1.x, where they set
         * how much media must be buffered before playback starts or resumes.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new MediaPlayerExoPlayer(rendererCount);
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setRendererEnabled(int index, boolean enabled);

    boolean getRendererEnabled(int index);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    int getPlaybackState();

    long getDuration();

    long getCurrentPosition();
}
