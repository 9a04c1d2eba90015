// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array;

    static ReadableType of(Object value) {
        if (value == null) {
            return Null;
        }
        if (value instanceof java.lang.Boolean) {
            return Boolean;
        }
        if (value instanceof java.lang.Number) {
            return Number;
        }
        if (value instanceof java.lang.String) {
            return String;
        }
        if (value instanceof ReadableMap) {
            return Map;
        }
        if (value instanceof ReadableArray) {
            return Array;
        }
        throw new IllegalArgumentException("Unknown value type " + value.getClass());
    }
}
