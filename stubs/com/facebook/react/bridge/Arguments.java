// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** Java call arguments as a JS array: numbers become doubles, maps and arrays are kept. */
    public static WritableNativeArray fromJavaArgs(Object[] args) {
        WritableNativeArray arguments = new WritableNativeArray();
        for (Object argument : args) {
            if (argument == null) {
                arguments.pushNull();
            } else if (argument instanceof Boolean) {
                arguments.pushBoolean((Boolean) argument);
            } else if (argument instanceof Number) {
                arguments.pushDouble(((Number) argument).doubleValue());
            } else if (argument instanceof String) {
                arguments.pushString((String) argument);
            } else if (argument instanceof WritableMap) {
                arguments.pushMap((WritableMap) argument);
            } else if (argument instanceof WritableArray) {
                arguments.pushArray((WritableArray) argument);
            } else {
                throw new RuntimeException("Cannot convert argument of type " + argument.getClass());
            }
        }
        return arguments;
    }

    /** A Bundle as a JS map: nested Bundles become maps, numbers doubles. */
    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Bundle) {
                map.putMap(key, fromBundle((Bundle) value));
            } else {
                throw new IllegalArgumentException("Could not convert " + value.getClass());
            }
        }
        return map;
    }
}
