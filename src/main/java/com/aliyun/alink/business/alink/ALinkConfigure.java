package com.aliyun.alink.business.alink;

/**
 * Settings shared by the Alink requests; AlinkSDK.setEnv and AlinkSDK.init fill them.
 */
public class ALinkConfigure {
    public static ALinkEnv alinkEnv = ALinkEnv.Release;
    /** Server time minus local time, in seconds; ALinkBusiness updates it from getAlinkTime. */
    public static Long utcDiffWithServerTime = 0L;
    /** Sign requests through Security Guard with appkey instead of alinkKey/alinkSecurity. */
    public static boolean isSecurityGuard = false;
    public static String alinkKey;
    public static String alinkSecurity;
    public static String appkey;
    public static String alinkHost;
    public static String appVersion;
    public static String homeJsEnv;
}
