// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.devsupport;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;

/** Process default handler for instances built without their own. */
public class NativeModuleCallExceptionHandlerProvider {
    private static NativeModuleCallExceptionHandler defaultHandler;

    public static void setDefaultNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        defaultHandler = handler;
    }

    public static NativeModuleCallExceptionHandler getDefaultNativeModuleCallExceptionHandler() {
        return defaultHandler;
    }
}
