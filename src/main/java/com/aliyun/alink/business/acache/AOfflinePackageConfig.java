package com.aliyun.alink.business.acache;

/**
 * Mutable global switches read on every lookup; changes affect later calls only.
 */
public class AOfflinePackageConfig {
    /**
     * enable the offline package cache
     */
    public static boolean enable = true;

    /**
     * H5 's env configuration .
     */
    public static String h5Env = "release";

    /**
     * Is in debug mode .
     */
    public static boolean debuggable = false;

}
