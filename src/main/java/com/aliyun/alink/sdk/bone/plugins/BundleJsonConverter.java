/*
 * Copies a Bundle into a JSONObject key by key, recursing into nested Bundles; a null Bundle gives
 * an empty object.
 */
package com.aliyun.alink.sdk.bone.plugins;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** A Bundle as JSON; nested Bundles become nested objects. */
public class BundleJsonConverter {
    public static JSONObject bundleToJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                json.put(key, bundleToJson((Bundle) value));
            } else {
                // JSONObject.wrap turns a null value into JSONObject.NULL, and arrays or
                // collections into JSONArray.
                json.put(key, JSONObject.wrap(value));
            }
        }
        return json;
    }
}
