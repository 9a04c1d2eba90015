// Stand-in for ExoPlayer 1.x (not served): source of media samples for a renderer.
package com.google.android.exoplayer;

public interface SampleSource {
}
