// Stand-in for OkHttp 2 as repackaged in the WSF client jar (com.wsf.squareup.okhttp, not served): hands on to com.squareup.okhttp.Call.
package com.wsf.squareup.okhttp;

import java.io.IOException;

public class Call {
    private final com.squareup.okhttp.Call delegate;

    Call(com.squareup.okhttp.Call delegate) {
        this.delegate = delegate;
    }

    public Response execute() throws IOException {
        return new Response(delegate.execute());
    }
}
