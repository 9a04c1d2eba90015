package com.aliyun.alink.alirn;

import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.alirn.launch.LaunchOptionsFactory;
import com.aliyun.alink.alirn.rnpackage.biz.BizPackageHolder;
import com.aliyun.alink.alirn.usertracker.UserTrackerHolder;

/**
 * Process-wide settings of the RN runtime, set by BoneKitSDK before any instance is built.
 */
public class RNGlobalConfig {

    public static boolean debuggable = false;
    public static String boneKey = "";
    public static String cdnEnv = "release";
    public static String serverEnv = "release";

    private static CacheHolder cacheHolder = new CacheHolder();
    private static BizPackageHolder bizPackageHolder = new BizPackageHolder();
    private static LaunchOptionsFactory launchOptionsFactory;
    private static UserTrackerHolder userTrackerHolder = new UserTrackerHolder();

    public static CacheHolder getCacheHolder() {
        return cacheHolder;
    }

    public static void setCacheHolder(CacheHolder holder) {
        cacheHolder = holder;
    }

    public static BizPackageHolder getBizPackageHolder() {
        return bizPackageHolder;
    }

    public static void setBizPackageHolder(BizPackageHolder holder) {
        bizPackageHolder = holder;
    }

    public static LaunchOptionsFactory getLaunchOptionsFactory() {
        return launchOptionsFactory;
    }

    public static void setLaunchOptionsFactory(LaunchOptionsFactory factory) {
        launchOptionsFactory = factory;
    }

    public static void setUserTrackerHolder(UserTrackerHolder holder) {
        userTrackerHolder = holder;
    }
}
