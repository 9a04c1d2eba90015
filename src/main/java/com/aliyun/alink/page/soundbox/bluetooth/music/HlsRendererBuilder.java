/*
 * Implements the player's renderer-building step for audio only. It opens a framework sample
 * source on the url, using the caller's headers plus a User-Agent. It puts one audio renderer into
 * the TYPE_AUDIO slot of a RENDERER_COUNT array. It then posts the array to the player's main
 * handler, which delivers it only if cancel has not been called first.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.FrameworkSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the audio renderer of an HLS stream and hands it to the player on its main handler.
 */
public class HlsRendererBuilder implements HlsPlayer.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final String url;
    private final Map<String, String> headers;
    private boolean canceled;

    public HlsRendererBuilder(Context context, String userAgent, String url, Map<String, String> headers) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.headers = headers;
    }

    @Override
    public void buildRenderers(final HlsPlayer player) {
        // Each build clears the flag, so cancel stops only the delivery of the build that is
        // already posted.
        canceled = false;
        Map<String, String> requestHeaders = new HashMap<>();
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
        // Set after the caller's headers are copied, so it overrides any "User-Agent" entry in
        // them; the caller's map itself is not changed.
        requestHeaders.put("User-Agent", userAgent);
        FrameworkSampleSource source = new FrameworkSampleSource(context, Uri.parse(url), requestHeaders);
        // Slots other than TYPE_AUDIO stay null.
        final TrackRenderer[] renderers = new TrackRenderer[HlsPlayer.RENDERER_COUNT];
        renderers[HlsPlayer.TYPE_AUDIO] = new MediaCodecAudioTrackRenderer(source);
        player.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    player.onRenderers(renderers);
                }
            }
        });
    }

    @Override
    public void cancel() {
        canceled = true;
    }
}
