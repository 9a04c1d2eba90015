// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.bridge;

public class WritableNativeArray extends NativeArray implements WritableArray {

    public void pushNull() {
        values.add(null);
    }

    public void pushBoolean(boolean value) {
        values.add(value);
    }

    public void pushDouble(double value) {
        values.add(value);
    }

    public void pushInt(int value) {
        values.add((double) value);
    }

    public void pushString(String value) {
        values.add(value);
    }

    public void pushArray(WritableArray array) {
        values.add(array);
    }

    public void pushMap(WritableMap map) {
        values.add(map);
    }
}
