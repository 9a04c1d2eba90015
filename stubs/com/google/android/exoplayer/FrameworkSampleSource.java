// Stand-in for ExoPlayer 1.x (not served): media read by the platform from a URI (HTTP, HLS), with request headers.
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public final class FrameworkSampleSource implements SampleSource {

    private final Context context;
    private final Uri uri;
    private final Map<String, String> headers;

    public FrameworkSampleSource(Context context, Uri uri, Map<String, String> headers) {
        this.context = context;
        this.uri = uri;
        this.headers = headers;
    }

    Context getContext() {
        return context;
    }

    Uri getUri() {
        return uri;
    }

    Map<String, String> getHeaders() {
        return headers;
    }
}
