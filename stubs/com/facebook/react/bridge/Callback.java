// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.bridge;

/** A JS function handed to a native method; the stand-in's caller supplies it. */
public interface Callback {
    void invoke(Object... args);
}
