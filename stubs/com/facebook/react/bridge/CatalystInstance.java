// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.bridge;

/** The bridge between native modules and the JS side of one React instance. */
public interface CatalystInstance {
    void callFunction(ExecutorToken executorToken, String module, String method, NativeArray arguments);

    <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface);

    <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface);

    boolean isDestroyed();

    void destroy();

    void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener);
}
