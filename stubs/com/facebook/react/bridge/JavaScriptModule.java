// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.bridge;

/** A JS module that native code calls through a proxy from getJSModule. */
public interface JavaScriptModule {
}
