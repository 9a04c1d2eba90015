/*
 * Immutable snapshot of an HttpRequestBuilder. The constructor copies the header map, so later
 * builder changes never reach a built request. Equality leaves out the controle settings.
 */
package com.alibaba.wsf.client.android.http;

import com.alibaba.wsf.client.android.IRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Request made by HttpRequestBuilder.build(). Two requests are equal when method, path, headers and
 * body are, which is what ResourceCacheHttpClient keys its cache by.
 */
public class HttpRequest implements IRequest {
    private final Map<String, String> heads;
    private final String              method;
    private final Object              body;
    private final String              path;
    private final boolean             controleable;
    private final String              controleTag;

    HttpRequest(HttpRequestBuilder builder) {
        // Copied so later puts on the builder's map can't change this request, or its hash while
        // it serves as a cache key.
        this.heads = new HashMap<String, String>(builder.heads);
        this.method = builder.method;
        this.body = builder.body;
        this.path = builder.path;
        this.controleable = builder.controleable;
        this.controleTag = builder.controleTag;
    }

    public String getHead(String name) {
        return heads.get(name);
    }

    public String getMethod() {
        return method;
    }

    public Object getBody() {
        return body;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean isControleable() {
        return controleable;
    }

    @Override
    public String getControleTag() {
        return controleTag;
    }

    @Override
    public int hashCode() {
        // controleable and controleTag take no part here or in equals, so two requests differing
        // only there share one hash and count as equal.
        return Objects.hash(heads, method, path, body);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // HttpRequest.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        HttpRequest other = (HttpRequest) obj;
        // The body is compared with its own equals, so a body type without an equals override
        // matches only the same instance.
        return heads.equals(other.heads) && Objects.equals(method, other.method)
                && Objects.equals(path, other.path) && Objects.equals(body, other.body);
    }
}
