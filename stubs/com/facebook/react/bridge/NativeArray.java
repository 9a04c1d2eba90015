// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** An array passed between native code and "JS", backed by a plain ArrayList. */
public abstract class NativeArray implements ReadableArray {

    final List<Object> values = new ArrayList<>();

    public int size() {
        return values.size();
    }

    public boolean isNull(int index) {
        return values.get(index) == null;
    }

    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }

    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }

    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    public String getString(int index) {
        return (String) values.get(index);
    }

    public ReadableArray getArray(int index) {
        return (ReadableArray) values.get(index);
    }

    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    public ReadableType getType(int index) {
        return ReadableType.of(values.get(index));
    }

    /** The elements as Java objects, for the recorded JS call. */
    public Object[] toArray() {
        return values.toArray();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
