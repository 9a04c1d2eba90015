package com.taobao.joylabs.joysecurity.utils;

/**
 * Loads the joysecurity native library and binds its natives to an object. The library is not
 * shipped with this app, so registration fails with an exception.
 */
public class NdkHelper {
    private static final String LIBRARY = "joysecurity";
    private static final NdkHelper sInstance = new NdkHelper();

    public static NdkHelper getInstance() {
        return sInstance;
    }

    /**
     * Only loads the library; a failed load surfaces as IllegalStateException naming the target's
     * class.
     */
    public void registerJNI(Object target, int type) {
        try {
            System.loadLibrary(LIBRARY);
        } catch (UnsatisfiedLinkError e) {
            throw new IllegalStateException("native library " + LIBRARY + " not available for " + target.getClass().getName(), e);
        }
    }
}
