// Stand-in for OkHttp 2 as repackaged in the WSF client jar (com.wsf.squareup.okhttp, not served): hands on to com.squareup.okhttp.MediaType.
package com.wsf.squareup.okhttp;

public final class MediaType {
    final com.squareup.okhttp.MediaType delegate;

    private MediaType(com.squareup.okhttp.MediaType delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns null if the string is not a well-formed media type.
     */
    public static MediaType parse(String string) {
        com.squareup.okhttp.MediaType mediaType = com.squareup.okhttp.MediaType.parse(string);
        return mediaType == null ? null : new MediaType(mediaType);
    }
}
