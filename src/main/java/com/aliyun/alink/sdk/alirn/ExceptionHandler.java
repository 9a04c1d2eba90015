package com.aliyun.alink.sdk.alirn;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;

/** Keeps the last exception of an instance and passes it to the handler its current user set. */
public class ExceptionHandler implements NativeModuleCallExceptionHandler {

    NativeModuleCallExceptionHandler nativeHandler;
    /**
     * Only the latest exception is kept, and each new one replaces it.
     */
    Exception exception;

    public void setNativeHandler(NativeModuleCallExceptionHandler nativeHandler) {
        this.nativeHandler = nativeHandler;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public void handleException(Exception e) {
        Logger.error("ExceptionHandler", "exception in react instance: " + e);
        // Stored before forwarding, so getException still reports it if the user handler throws.
        exception = e;
        // With no handler set, the exception is only logged and stored.
        if (nativeHandler != null) {
            nativeHandler.handleException(e);
        }
    }
}
