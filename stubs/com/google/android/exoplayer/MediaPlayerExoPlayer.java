// Stand-in for ExoPlayer 1.x (not served): ExoPlayer implementation over android.media.MediaPlayer, which plays the HLS/HTTP audio sources of the renderers.
package com.google.android.exoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

final class MediaPlayerExoPlayer implements ExoPlayer {

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final boolean[] rendererEnabled;
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    MediaPlayerExoPlayer(int rendererCount) {
        rendererEnabled = new boolean[rendererCount];
        for (int i = 0; i < rendererCount; i++) {
            rendererEnabled[i] = true;
        }
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        releasePlayer();
        FrameworkSampleSource source = null;
        // Only the last enabled MediaCodecAudioTrackRenderer whose source is a
        // FrameworkSampleSource gets played, and with none the state jumps straight to READY;
        // ExoPlayer 1.x instead prepares every renderer passed.
        for (int i = 0; i < renderers.length; i++) {
            if (renderers[i] instanceof MediaCodecAudioTrackRenderer && rendererEnabled[i]) {
                source = ((MediaCodecAudioTrackRenderer) renderers[i]).getSource();
            }
        }
        if (source == null) {
            setState(STATE_READY);
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (playWhenReady) {
                    mp.start();
                }
                setState(STATE_READY);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(STATE_READY);
                }
                return false;
            }
        });
        try {
            mediaPlayer.setDataSource(source.getContext(), source.getUri(), source.getHeaders());
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(e));
        }
    }

    @Override
    public void setRendererEnabled(int index, boolean enabled) {
        rendererEnabled[index] = enabled;
        // Turning a renderer off here only mutes the MediaPlayer, and only while READY, whereas
        // ExoPlayer 1.x disables the renderer itself.
        if (mediaPlayer != null && playbackState == STATE_READY) {
            mediaPlayer.setVolume(enabled ? 1f : 0f, enabled ? 1f : 0f);
        }
    }

    @Override
    public boolean getRendererEnabled(int index) {
        return rendererEnabled[index];
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && (playbackState == STATE_READY || playbackState == STATE_BUFFERING)) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        // onPlayWhenReadyCommitted fires at once on the caller's thread here; ExoPlayer 1.x sends
        // it later, after its playback thread has applied the change.
        for (Listener listener : listeners) {
            listener.onPlayWhenReadyCommitted();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (mediaPlayer != null && playbackState != STATE_PREPARING && playbackState != STATE_IDLE) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    @Override
    public void stop() {
        releasePlayer();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releasePlayer();
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // The message reaches its target at once on the caller's thread, while ExoPlayer 1.x
        // delivers it on its playback thread.
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            fail(e);
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public long getDuration() {
        if (mediaPlayer == null || playbackState == STATE_IDLE || playbackState == STATE_PREPARING) {
            return UNKNOWN_TIME;
        }
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? UNKNOWN_TIME : duration;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer == null || playbackState == STATE_IDLE || playbackState == STATE_PREPARING) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void fail(ExoPlaybackException e) {
        releasePlayer();
        playbackState = STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onPlayerError(e);
        }
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
