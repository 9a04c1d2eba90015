// Stand-in for OkHttp 2 as repackaged in the WSF client jar (com.wsf.squareup.okhttp, not served): hands on to com.squareup.okhttp.RequestBody.
package com.wsf.squareup.okhttp;

public final class RequestBody {
    final com.squareup.okhttp.RequestBody delegate;

    private RequestBody(com.squareup.okhttp.RequestBody delegate) {
        this.delegate = delegate;
    }

    public static RequestBody create(MediaType contentType, byte[] content) {
        return new RequestBody(com.squareup.okhttp.RequestBody.create(
                contentType == null ? null : contentType.delegate, content));
    }
}
