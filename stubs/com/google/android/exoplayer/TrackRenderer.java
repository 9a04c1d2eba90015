// Stand-in for ExoPlayer 1.x (not served): base of the renderers handed to ExoPlayer.prepare.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    @Override
    public void handleMessage(int what, Object object) throws ExoPlaybackException {
    }
}
