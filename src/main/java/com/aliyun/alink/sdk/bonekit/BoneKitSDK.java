/*
 * Sets up the kit from an app's BoneKitConfig. init checks the context, config and appKey, then
 * normalizes both environments. It then runs three steps in order: registering the JS bridge
 * plugins; starting the config manager, offline cache, router and package config; and filling
 * RNGlobalConfig and the React preload pool. Each step writes process-wide static state, and each
 * call of init registers another activity lifecycle listener with the Application.
 */
package com.aliyun.alink.sdk.bonekit;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.alirn.preload.ReactInstanceManagerWrapperPool;
import com.aliyun.alink.alirn.rnpackage.biz.BizPackageHolder;
import com.aliyun.alink.alirn.usertracker.IUserTracker;
import com.aliyun.alink.alirn.usertracker.UserTrackerHolder;
import com.aliyun.alink.business.acache.AOfflinePackage;
import com.aliyun.alink.business.configmanager.SimpleConfigManager;
import com.aliyun.alink.page.pageroutor.ARouter;
import com.aliyun.alink.sdk.bone.plugins.BoneBridgeConfig;
import com.aliyun.alink.sdk.bone.plugins.app.BoneApp;
import com.aliyun.alink.sdk.bone.plugins.deviceconfig.BoneDeviceHotspotConfigure;
import com.aliyun.alink.sdk.bone.plugins.deviceconfig.BoneDeviceWifiConfigure;
import com.aliyun.alink.sdk.bone.plugins.devicewatcher.BoneDeviceWatcher;
import com.aliyun.alink.sdk.bone.plugins.request.BoneRequestPlugin;
import com.aliyun.alink.sdk.bone.plugins.router.BoneRTCRouter;
import com.aliyun.alink.sdk.bone.plugins.system.BoneSystem;
import com.aliyun.alink.sdk.jsbridge.BonePluginRegistry;
import com.aliyun.alink.sdk.rn.external.ALinkExternalPackage;
import com.aliyun.alink.sdk.rn.external.viewmanagers.iconfont.BoneReactTextShadowNode;
import com.aliyun.alink.utils.PackageConfigHelper;

import java.util.Locale;

public class BoneKitSDK {

    /**
     * One version string goes to ARouter.init and twice to PackageConfigHelper.init.
     */
    static final String RUNTIME_VERSION = "2.0.0";

    public static void init(Context context, BoneKitConfig config) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (config == null) {
            throw new IllegalArgumentException("config can not be null");
        }
        if (TextUtils.isEmpty(config.appKey)) {
            throw new IllegalArgumentException("appkey can not be empty");
        }
        // Any other context is reduced to its application context, which must be an Application
        // for the cast to hold.
        Application application;
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            application = (Application) context.getApplicationContext();
        }
        // Only "test" and "alpha" survive as the CDN env; anything else, null included, becomes
        // "release". For example, cdnEnv "daily" becomes "release", while serverEnv "daily" below
        // is kept. Both results are written back into the caller's config.
        if (!"test".equals(config.cdnEnv) && !"alpha".equals(config.cdnEnv)) {
            config.cdnEnv = "release";
        }
        if (!"daily".equals(config.serverEnv) && !"pre".equals(config.serverEnv) && !"sandbox".equals(config.serverEnv)) {
            config.serverEnv = "release";
        }
        // The same isOpenSDK flag both marks the bridge config here and chooses the bundle path in
        // initRuntime.
        initPlugins(config.isOpenSDK);
        initConfigManager(application, config.appKey, config.appVersion, config.cdnEnv);
        initRuntime(application, config.cdnEnv, config.serverEnv, config.sdkVersion, config.userTracker, config.isOpenSDK, config.debuggable);
    }

    static void initPlugins(boolean isOfficial) {
        BoneBridgeConfig.isOpenSDK = isOfficial;
        // Plugins are registered by name; the router goes in under BoneRTCRouter.NAME, which is
        // the string "BoneRCTRouter".
        BonePluginRegistry.register("BoneSystem", BoneSystem.class);
        BonePluginRegistry.register("BoneApp", BoneApp.class);
        // Every plug-in of the tree is registered, so JS pages reach requests, routing and devices.
        BonePluginRegistry.register(BoneRequestPlugin.API_SERVER_NAME, BoneRequestPlugin.class);
        BonePluginRegistry.register(BoneRTCRouter.NAME, BoneRTCRouter.class);
        BonePluginRegistry.register(BoneDeviceWifiConfigure.API_NAME, BoneDeviceWifiConfigure.class);
        BonePluginRegistry.register(BoneDeviceHotspotConfigure.API_NAME, BoneDeviceHotspotConfigure.class);
        BonePluginRegistry.register(BoneDeviceWatcher.API_NAME, BoneDeviceWatcher.class);
    }

    static void initConfigManager(Application application, String appKey, String appVersion, String cdnEnv) {
        SimpleConfigManager manager = SimpleConfigManager.getInstance(application);

        // The tracker is not kept here. The Application holds its inner callbacks object, which
        // refers back to the tracker, so the listener lives as long as the process.
        ForegroundTracker foregroundTracker = new ForegroundTracker();
        foregroundTracker.register(application, new BackToFrontListener(manager));

        // Called for its setup side effect; the returned instance is not used.
        AOfflinePackage.instance(application);
        // Router and package config start after the offline cache, which their config feeds; the
        // CDN env fills the {h5Env} of route prefixes. The runtime version (2.0.0, as the instance
        // builder records it) goes as both RN and bone version, as the single-route request sends it.
        ARouter.init(application, cdnEnv, RUNTIME_VERSION, appKey);
        PackageConfigHelper.init(application, appKey, "android", appVersion, cdnEnv, RUNTIME_VERSION, RUNTIME_VERSION);
    }


    static void initRuntime(
            Application application,
            String cdnEnv,
            String serverEnv,
            String sdkVersion,
            IUserTracker userTracker,
            boolean isOpenSDK,
            boolean debuggable
    ) {
        // Global Configs
        RNGlobalConfig.debuggable = debuggable;
        RNGlobalConfig.boneKey = "";
        RNGlobalConfig.cdnEnv = cdnEnv;
        RNGlobalConfig.serverEnv = serverEnv;
        // Cache
        ReactCache cache = new ReactCache();
        CacheHolder cacheHolder = new CacheHolder();
        // The ReactCache reaches the runtime only through this holder set on RNGlobalConfig.
        cacheHolder.setCache(cache);
        RNGlobalConfig.setCacheHolder(cacheHolder);
        // User Tracker
        UserTrackerHolder userTrackerHolder = new UserTrackerHolder();
        userTrackerHolder.setUserTracker(userTracker);
        RNGlobalConfig.setUserTrackerHolder(userTrackerHolder);


        // RN packages
        BizPackageHolder packageHolder = RNGlobalConfig.getBizPackageHolder();
        packageHolder.addPackage(new ALinkExternalPackage());
        RNGlobalConfig.setBizPackageHolder(packageHolder);
        // Launch Options
        RNGlobalConfig.setLaunchOptionsFactory(new BoneLaunchOptionsFactory(sdkVersion));
        // RN BUNDLE URL
        String defaultBundleUrl = String.format(Locale.ENGLISH, "https://gaic.alicdn.com/aic/h5/%s/bone-base/base.android.js", cdnEnv);
        // Both URLs put cdnEnv into the path segment after h5; isOpenSDK swaps the "aic" directory
        // for "market". With cdnEnv "test" and isOpenSDK false, the path reads
        // aic/h5/test/bone-base/base.android.js.
        String url = isOpenSDK ? String.format(Locale.ENGLISH, "https://gaic.alicdn.com/market/h5/%s/bone-base/base.android.js", cdnEnv) : defaultBundleUrl;

        // RN预加载
        BonePreloadConfig preloadConfig = new BonePreloadConfig(url);
        // The pool takes the chosen bundle URL and its instance limits from BonePreloadConfig.
        ReactInstanceManagerWrapperPool.getInstance().initialize(application, preloadConfig);

        BoneReactTextShadowNode.setFontFamilyForIconFont("alink_iconfont_20170630");
    }

}
