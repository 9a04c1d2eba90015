// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.bridge;

/** Gets the exceptions of native module calls and of bundle loading. */
public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
