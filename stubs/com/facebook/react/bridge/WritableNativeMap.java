// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A map passed between native code and "JS", backed by a plain LinkedHashMap. */
public class WritableNativeMap implements WritableMap {

    final Map<String, Object> values = new LinkedHashMap<>();

    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    public boolean isNull(String name) {
        return values.get(name) == null;
    }

    /**
     * Getters here cast the raw entry: a missing key gives null from getString, getArray and
     * getMap and a NullPointerException from getBoolean, getDouble and getInt, while React
     * Native's native map throws NoSuchKeyException.
     */
    public boolean getBoolean(String name) {
        return (Boolean) values.get(name);
    }

    public double getDouble(String name) {
        return ((Number) values.get(name)).doubleValue();
    }

    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    public String getString(String name) {
        return (String) values.get(name);
    }

    public ReadableArray getArray(String name) {
        return (ReadableArray) values.get(name);
    }

    public ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }

    public ReadableType getType(String name) {
        return ReadableType.of(values.get(name));
    }

    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> it = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            public boolean hasNextKey() {
                return it.hasNext();
            }

            public String nextKey() {
                return it.next();
            }
        };
    }

    public void putNull(String key) {
        values.put(key, null);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putArray(String key, WritableArray value) {
        values.put(key, value);
    }

    public void putMap(String key, WritableMap value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
