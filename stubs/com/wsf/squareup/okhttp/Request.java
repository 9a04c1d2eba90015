// Stand-in for OkHttp 2 as repackaged in the WSF client jar (com.wsf.squareup.okhttp, not served): hands on to com.squareup.okhttp.Request.
package com.wsf.squareup.okhttp;

public final class Request {
    final com.squareup.okhttp.Request delegate;

    private Request(com.squareup.okhttp.Request delegate) {
        this.delegate = delegate;
    }

    public static class Builder {
        private final com.squareup.okhttp.Request.Builder delegate = new com.squareup.okhttp.Request.Builder();

        public Builder url(String url) {
            delegate.url(url);
            return this;
        }

        public Builder addHeader(String name, String value) {
            delegate.addHeader(name, value);
            return this;
        }

        public Builder post(RequestBody body) {
            delegate.post(body.delegate);
            return this;
        }

        public Builder method(String method, RequestBody body) {
            delegate.method(method, body == null ? null : body.delegate);
            return this;
        }

        public Request build() {
            return new Request(delegate.build());
        }
    }
}
