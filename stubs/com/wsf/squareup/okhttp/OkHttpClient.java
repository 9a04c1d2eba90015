// Stand-in for OkHttp 2 as repackaged in the WSF client jar (com.wsf.squareup.okhttp, not served): hands on to com.squareup.okhttp.OkHttpClient.
package com.wsf.squareup.okhttp;

public class OkHttpClient {
    private final com.squareup.okhttp.OkHttpClient delegate = new com.squareup.okhttp.OkHttpClient();

    public Call newCall(Request request) {
        return new Call(delegate.newCall(request.delegate));
    }
}
