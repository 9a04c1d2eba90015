// Stand-in for OkHttp 2 as repackaged in the WSF client jar (com.wsf.squareup.okhttp, not served): hands on to com.squareup.okhttp.Response.
package com.wsf.squareup.okhttp;

import com.squareup.okhttp.ResponseBody;

public final class Response {
    private final com.squareup.okhttp.Response delegate;

    Response(com.squareup.okhttp.Response delegate) {
        this.delegate = delegate;
    }

    public int code() {
        return delegate.code();
    }

    public boolean isSuccessful() {
        return delegate.isSuccessful();
    }

    public String header(String name) {
        return delegate.header(name);
    }

    public ResponseBody body() {
        return delegate.body();
    }
}
