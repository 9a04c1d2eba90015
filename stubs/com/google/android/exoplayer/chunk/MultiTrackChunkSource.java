// Stand-in for ExoPlayer 1.x (not served): chunk source over several tracks; MSG_SELECT_TRACK picks one.
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

public class MultiTrackChunkSource implements ExoPlayer.ExoPlayerComponent {

    public static final int MSG_SELECT_TRACK = 1;

    private int selectedTrack;

    @Override
    public void handleMessage(int what, Object msg) throws ExoPlaybackException {
        // Only the index is kept here; ExoPlayer's source switches the track it loads chunks from.
        if (what == MSG_SELECT_TRACK) {
            selectedTrack = (Integer) msg;
        }
    }
}
