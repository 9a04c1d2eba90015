/*
 * Parses the text once, in the constructor, then lets callers read and edit the parts and rebuild
 * the text with toString. Parsing peels from the end: the fragment after the first '#', then the
 * query after the first '?', then the host up to the first '/'. Parameters keep their order and
 * any duplicates: lookups return the first match, while removeParameter drops every match.
 */
package com.aliyun.alink.page.pageroutor.url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A url of any scheme (http, alink, react...) split into protocol, host, path, query parameters
 * and fragment. Parameter values are decoded when parsed and encoded again by toString.
 */
public class URL implements Iterable<URL.UrlParameter> {

    public enum Protocol {
        http, https, alink, react, reacts
    }

    private String protocol;
    private String host;
    private String path;
    private String fragment;
    private List<UrlParameter> parameters = new ArrayList<UrlParameter>();

    /**
     * Null when the text is not a url of the form scheme://host[/path][?query][#fragment].
     */
    public static URL get(String url) {
        try {
            return new URL(url);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public URL(String url) {
        // A scheme must be present and non-empty: a null text or one with no "://" gives -1, and
        // "://x" gives 0, and both throw.
        int index = url == null ? -1 : url.indexOf("://");
        if (index <= 0) {
            throw new IllegalArgumentException("not a url: " + url);
        }
        protocol = url.substring(0, index);
        String rest = url.substring(index + 3);
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            fragment = rest.substring(hash + 1);
            rest = rest.substring(0, hash);
        }
        int query = rest.indexOf('?');
        if (query >= 0) {
            for (String pair : rest.substring(query + 1).split("&")) {
                // Empty pieces from "&&" or a trailing '&' are skipped; a piece without '='
                // becomes a parameter whose value is "", e.g. "?flag" gives flag = "".
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                parameters.add(new UrlParameter(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1))));
            }
            rest = rest.substring(0, query);
        }
        int slash = rest.indexOf('/');
        host = slash < 0 ? rest : rest.substring(0, slash);
        path = slash < 0 ? "" : rest.substring(slash);
        if (host.isEmpty()) {
            throw new IllegalArgumentException("no host: " + url);
        }
    }

    /**
     * Throws IllegalArgumentException for a scheme that is not one of Protocol.
     */
    public Protocol getProtocol() {
        // Matching ignores case, so "HTTP" maps to http; the stored scheme keeps its case for
        // toString.
        return Protocol.valueOf(protocol.toLowerCase());
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        // Null is stored as "" so that toString does not append the text "null".
        this.path = path == null ? "" : path;
    }

    public String getParameter(String name, String defaultValue) {
        for (UrlParameter parameter : parameters) {
            // When a name repeats, the first value wins.
            if (parameter.name.equals(name)) {
                return parameter.value;
            }
        }
        return defaultValue;
    }

    public boolean hasParameter(String name) {
        for (UrlParameter parameter : parameters) {
            if (parameter.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void removeParameter(String name) {
        Iterator<UrlParameter> it = parameters.iterator();
        while (it.hasNext()) {
            if (it.next().name.equals(name)) {
                it.remove();
            }
        }
    }

    public void addParameter(String name, String value) {
        parameters.add(new UrlParameter(name, value));
    }

    @Override
    public Iterator<UrlParameter> iterator() {
        return parameters.iterator();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(protocol).append("://").append(host).append(path);
        for (int i = 0; i < parameters.size(); i++) {
            UrlParameter parameter = parameters.get(i);
            // Names and values are encoded again, so a value parsed from "b%20c" is written back
            // as "b+c"; an empty value still prints "name=", and the fragment is appended without
            // encoding.
            sb.append(i == 0 ? '?' : '&').append(encode(parameter.name)).append('=').append(encode(parameter.value));
        }
        if (fragment != null) {
            sb.append('#').append(fragment);
        }
        return sb.toString();
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static String encode(String text) {
        try {
            // A null value is written as an empty string.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static class UrlParameter {
        private final String name;
        private final String value;

        UrlParameter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
