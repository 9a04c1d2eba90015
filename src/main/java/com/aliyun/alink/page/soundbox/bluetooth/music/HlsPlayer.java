/*
 * Drives an ExoPlayer with one audio renderer whose renderers come from a RendererBuilder. A
 * caller registers a Listener and then calls prepare, which cancels any earlier build, marks a
 * build as in progress and asks the builder to build. The builder hands its result back through
 * onRenderers, which enables the renderer and prepares the ExoPlayer. getPlaybackState merges the
 * build state with the ExoPlayer state, and maybeReportPlayerState passes a (playWhenReady, state)
 * pair to the Listener only when either value has changed.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.alink.page.soundbox.bluetooth.tools.CommonHandler;
import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.MultiTrackChunkSource;

public class HlsPlayer implements ExoPlayer.Listener, CommonHandler.MessageHandler {
    /**
     * Builds renderers and components for HLS playback.
     */
    public interface RendererBuilder {
        void buildRenderers(HlsPlayer player);

        void cancel();
    }

    /**
     * A listener for core events.
     */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
    }

    public static final int TYPE_AUDIO = 0;

    public static final int RENDERER_COUNT = 1;
    public static final int DISABLED_TRACK = -1;
    public static final int PRIMARY_TRACK = 0;

    public static final int STATE_IDLE = ExoPlayer.STATE_IDLE;
    public static final int STATE_PREPARING = ExoPlayer.STATE_PREPARING;
    public static final int STATE_BUFFERING = ExoPlayer.STATE_BUFFERING;
    public static final int STATE_READY = ExoPlayer.STATE_READY;
    public static final int STATE_ENDED = ExoPlayer.STATE_ENDED;

    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private CommonHandler mainHandler;
    private Listener listener;

    /**
     * Build lifecycle: IDLE before any build and after release or an error, BUILDING between
     * prepare and onRenderers, BUILT once the ExoPlayer has the renderers.
     */
    private int rendererBuildingState;
    /**
     * Last values sent to the Listener. They start as STATE_IDLE and false, so the first report
     * comes as soon as either value differs.
     */
    private int lastReportedPlaybackState;
    private boolean lastReportedPlayWhenReady;


    /**
     * prepare resets this to null and onRenderers allocates it with null entries.
     * pushTrackSelection does nothing while it is null.
     */
    private MultiTrackChunkSource[] multiTrackSources;

    // State variables used to initialize the selected tracks when building renderers.
    private int[] selectedTracks;

    public HlsPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        // One renderer. ExoPlayer's factory takes 1000 ms as the minimum buffer before playback
        // starts and 5000 ms as the minimum after a rebuffer.
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        player.addListener(this);
        // Handler bound to the main looper; its messages reach handleMessage, which ignores them.
        mainHandler = new CommonHandler(Looper.getMainLooper(), this);
        lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
        // Java zero-fills the array, so renderer 0 starts on PRIMARY_TRACK (0), not
        // DISABLED_TRACK.
        selectedTracks = new int[RENDERER_COUNT];
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    }

    public void addListener(Listener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    /**
     * Must follow addListener: the report below moves the reported state from IDLE to PREPARING
     * and calls the Listener without a null check.
     */
    public void prepare() {
        // A previous build already handed renderers to the ExoPlayer, so it is stopped before new
        // ones are built.
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
            player.stop();
        }
        rendererBuilder.cancel();
        multiTrackSources = null;
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        maybeReportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Invoked with the results from a {@link RendererBuilder}.
     *
     * @param renderers Renderers indexed by {@link HlsPlayer} TYPE_* constants. An individual
     *     element may be null if there do not exist tracks of the corresponding type.
     */

    protected void onRenderers(TrackRenderer[] renderers) {
        if (multiTrackSources == null) {
            multiTrackSources = new MultiTrackChunkSource[RENDERER_COUNT];
        }
        for (int i = 0; i < RENDERER_COUNT; i++) {
            if (renderers[i] == null) {
                // Convert a null renderer to a dummy renderer.
                renderers[i] = new DummyTrackRenderer();
            }
        }


        // The array is now allocated but its entries are null, and selectedTracks[0] is still 0,
        // so this takes the branch that just enables renderer 0.
        pushTrackSelection(0, true);

        // The state becomes BUILT only after prepare receives the renderers; until the ExoPlayer
        // leaves IDLE, getPlaybackState still reports PREPARING.
        player.prepare(renderers);
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void release() {
        rendererBuilder.cancel();
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        player.release();
    }

    public int getPlaybackState() {
        // While the builder runs, the ExoPlayer has no renderers and would read IDLE, so PREPARING
        // is reported instead.
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        int playerState = player.getPlaybackState();
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT && playerState == ExoPlayer.STATE_IDLE) {
            // This is an edge case where the renderers are built, but are still being passed to the
            // player's playback thread.
            return ExoPlayer.STATE_PREPARING;
        }
        return playerState;
    }

    public long getDuration() {
        return player.getDuration();
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        maybeReportPlayerState();
    }


    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Going back to IDLE means the next prepare skips player.stop.
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        listener.onError(e);
    }

    private void maybeReportPlayerState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        // Removes repeat reports: two callbacks that both yield (false, READY) notify the Listener
        // once.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            listener.onStateChanged(playWhenReady, playbackState);
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    private void pushTrackSelection(int type, boolean allowRendererEnable) {
        if (multiTrackSources == null) {
            return;
        }

        int trackIndex = selectedTracks[type];
        if (trackIndex == DISABLED_TRACK) {
            player.setRendererEnabled(type, false);
        } else if (multiTrackSources[type] == null) {
            player.setRendererEnabled(type, allowRendererEnable);
        } else {
            // The track can only be swapped while the renderer is disabled, so playback is paused
            // meanwhile and playWhenReady is restored afterwards.
            boolean playWhenReady = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
            player.setRendererEnabled(type, false);
            player.sendMessage(multiTrackSources[type], MultiTrackChunkSource.MSG_SELECT_TRACK, trackIndex);
            player.setRendererEnabled(type, allowRendererEnable);
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Gives package callers the main-looper handler made in the constructor.
     */
    Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void handleMessage(Message message) {

    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }
}
