/*
 * Dispatches an Android Uri to a handler chosen by the Uri's authority. The handler gets a
 * name-to-value map of the query parameters plus the full Uri string under KEY_SOURCE_URI.
 * getParameterNames supplies the distinct names, and parse reads each value back from the Uri
 * itself.
 */
package com.taobao.joylabs.joysecurity;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MethodsParser {

    public static void parse(Context c, Uri uri, Map<String, Method> methods) {
        if (uri == null || c == null) {
            return;
        }
        String authority = uri.getAuthority();
        // An authority with no registered handler is ignored without error.
        Method method = methods.get(authority);
        if (method != null) {
            Map<String,String> params = new HashMap<String,String>();
            Set<String> paramNames = getParameterNames(uri);
            for (String param : paramNames) {
                // For a repeated name, Android's getQueryParameter returns the first decoded
                // value, so "a=1&a=2" yields a=1.
                String value = uri.getQueryParameter(param);
                params.put(param, value);
            }
            // source url
            String url = uri.toString();
            // Put last, so a query parameter named _source_uri is overwritten by the full Uri.
            params.put(KEY_SOURCE_URI, url);
            method.invoke(c, params);
        }
    }

    public static interface Method {
        public void invoke(Context context, Map<String,String> params);
    }

    public static final String KEY_SOURCE_URI = "_source_uri";

    static Set<String> getParameterNames(Uri uri) {
        final HashSet<String> result = new HashSet<>();

        // this gives the "a=1&a=2&b=3" portion of the uri
        final String query = uri.getQuery();
        if (query == null) {
            return result;
        }

        String[] pairs = query.split("&");
        for (String pair : pairs) {
            if (!TextUtils.isEmpty(pair)) {
                int i = pair.indexOf("=");

                // parameter without a value
                if (i == -1) {
                    result.add(pair);
                } else {
                    // Strips everything from the first '=', so "b=3=4" gives the name b; the set
                    // merges repeated names.
                    result.add(pair.replaceFirst("=.*", ""));
                }
            }
        }
        return result;
    }
}
