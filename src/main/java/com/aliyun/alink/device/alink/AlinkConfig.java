package com.aliyun.alink.device.alink;

/**
 * Settings of the device JSON-RPC requests; AlinkDevice.startDevice fills key, secret and cid.
 */
public class AlinkConfig {
    /** Server time minus local time, in seconds; updated from getAlinkTime. */
    public static Long utcDiff = 0L;
    public static String alinkKey;
    public static String alinkSecret;
    /** Protocol version; "1.0.1" signs with HMAC-MD5, others with MD5. */
    public static String alinkVersion = "1.0";
    /**
     * Client id. startDevice keeps a value already set and fills it from the device id only when
     * it is empty.
     */
    public static String cid;
}
