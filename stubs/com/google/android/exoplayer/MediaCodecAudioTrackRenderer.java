// Stand-in for ExoPlayer 1.x (not served): audio renderer of a sample source.
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    private final SampleSource source;

    public MediaCodecAudioTrackRenderer(SampleSource source) {
        this.source = source;
    }

    FrameworkSampleSource getSource() {
        return source instanceof FrameworkSampleSource ? (FrameworkSampleSource) source : null;
    }
}
