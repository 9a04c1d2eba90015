/*
 * Converts values both ways between React Native bridge types and org.json types by recursion.
 * valueAt reads one array element by its bridge type, and toJSONObject and toJSONArray rebuild
 * maps and arrays from such elements. toWritableMap and toWritableArray walk JSON back into
 * writable bridge collections. Every number crosses as a double in both directions, and a JS null
 * becomes Java null in call arguments but JSONObject.NULL inside JSON containers.
 */
package com.aliyun.alink.sdk.alirn;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Converts between JS values of the bridge and org.json values of the plug-ins. */
public class ArgumentsConverter {

    /** JS call arguments as plug-in arguments: maps become JSONObject, arrays JSONArray. */
    public static Object[] toObjectArray(ReadableArray array) throws JSONException {
        Object[] ret = new Object[array.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = valueAt(array, i);
        }
        return ret;
    }

    /**
     * Returns the element at index i as a Boolean, Double, String, JSONObject or JSONArray. Null
     * and any other type yield Java null, which the callers must map themselves.
     */
    static Object valueAt(ReadableArray array, int i) throws JSONException {
        switch (array.getType(i)) {
            case Boolean:
                return array.getBoolean(i);
            case Number:
                // Integers arrive as doubles too, so a JS 3 becomes 3.0, and a plug-in that needs
                // an int must convert it.
                return array.getDouble(i);
            case String:
                return array.getString(i);
            case Map:
                return toJSONObject(array.getMap(i));
            case Array:
                return toJSONArray(array.getArray(i));
            default:
                return null;
        }
    }

    /**
     * Copies every key in the iterator's order, and nested maps and arrays are converted by
     * recursion.
     */
    static JSONObject toJSONObject(ReadableMap map) throws JSONException {
        JSONObject json = new JSONObject();
        ReadableMapKeySetIterator it = map.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (map.getType(key)) {
                case Boolean:
                    json.put(key, map.getBoolean(key));
                    break;
                case Number:
                    json.put(key, map.getDouble(key));
                    break;
                case String:
                    json.put(key, map.getString(key));
                    break;
                case Map:
                    json.put(key, toJSONObject(map.getMap(key)));
                    break;
                case Array:
                    json.put(key, toJSONArray(map.getArray(key)));
                    break;
                default:
                    // JSONObject.NULL keeps the key present, whereas putting a Java null would
                    // remove the key.
                    json.put(key, JSONObject.NULL);
            }
        }
        return json;
    }

    static JSONArray toJSONArray(ReadableArray array) throws JSONException {
        JSONArray json = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            Object value = valueAt(array, i);
            // Swaps valueAt's Java null for JSONObject.NULL, so an explicit null element stays at
            // its index.
            json.put(value == null ? JSONObject.NULL : value);
        }
        return json;
    }

    /**
     * Copies each key by the runtime type of its value, recursing through toWritableMap and
     * toWritableArray for nested objects and arrays.
     */
    public static WritableMap toWritableMap(JSONObject json) throws JSONException {
        WritableMap map = Arguments.createMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                // Integer, Long and Double all become doubles, so a long above 2^53 loses
                // precision: 9007199254740993 arrives as 9007199254740992.
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                // JSONObject.NULL, and any type not listed above, becomes an explicit null.
                map.putNull(key);
            }
        }
        return map;
    }

    /**
     * Uses the same type dispatch as toWritableMap, index by index, pushing values in order so
     * that positions are kept.
     */
    static WritableArray toWritableArray(JSONArray json) throws JSONException {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(toWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushNull();
            }
        }
        return array;
    }
}
