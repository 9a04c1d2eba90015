// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.bridge;

/** Identifies the JS executor a call goes to; the stand-in has one per catalyst instance. */
public class ExecutorToken {
}
