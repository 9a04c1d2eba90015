// Stand-in for ExoPlayer 1.x (not served): renderer that renders nothing, filling an empty slot.
package com.google.android.exoplayer;

public final class DummyTrackRenderer extends TrackRenderer {
}
