// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.modules.debug;

import android.view.Choreographer;

import com.facebook.react.bridge.ReactContext;

/**
 * Counts UI frames between resets. JS frames are counted when the JS thread reports idle, which
 * never happens here: there is no JS thread, so the JS frame rate stays 0.
 */
public class FpsDebugFrameCallback implements Choreographer.FrameCallback {
    private static final double EXPECTED_FRAME_TIME = 16.9;

    private final Choreographer choreographer;
    private boolean shouldStop;
    private long firstFrameTime = -1;
    private long lastFrameTime = -1;
    private int numFrameCallbacks;
    private int numJSFrames;

    /**
     * reactContext is ignored here; React Native uses it to reach the UI manager and bridge
     * listeners that feed the JS frame count.
     */
    public FpsDebugFrameCallback(Choreographer choreographer, ReactContext reactContext) {
        this.choreographer = choreographer;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (shouldStop) {
            return;
        }
        if (firstFrameTime == -1) {
            firstFrameTime = frameTimeNanos;
        }
        lastFrameTime = frameTimeNanos;
        numFrameCallbacks++;
        choreographer.postFrameCallback(this);
    }

    public void start() {
        shouldStop = false;
        choreographer.postFrameCallback(this);
    }

    public void stop() {
        shouldStop = true;
        choreographer.removeFrameCallback(this);
    }

    public double getFPS() {
        if (lastFrameTime == firstFrameTime) {
            return 0;
        }
        return ((double) getNumFrames() * 1e9) / (lastFrameTime - firstFrameTime);
    }

    public double getJSFPS() {
        if (lastFrameTime == firstFrameTime) {
            return 0;
        }
        return ((double) numJSFrames * 1e9) / (lastFrameTime - firstFrameTime);
    }

    public int getNumFrames() {
        return numFrameCallbacks - 1;
    }

    public int getExpectedNumFrames() {
        double totalTimeMS = (lastFrameTime - firstFrameTime) / 1e6;
        return (int) (totalTimeMS / EXPECTED_FRAME_TIME + 1);
    }

    public void reset() {
        firstFrameTime = -1;
        lastFrameTime = -1;
        numFrameCallbacks = 0;
        numJSFrames = 0;
    }
}
