/*
 * Runs one hot load for a bundle URL. It asks HotLoaderModule for a cached file path, downloads
 * through the BundleDownloader singleton when no path comes back, and then has the module's loader
 * run that file in the given Catalyst instance. The outcome goes to the module's hotLoadListener,
 * if one is set, as onLoaded or onFailed.
 */
package com.aliyun.alink.sdk.alirn;

import android.text.TextUtils;

import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.hotloader.HotLoaderModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;

/** Loads a bundle into a live instance: the cached copy if valid, else a fresh download. */
public class HotLoadTask implements Runnable {

    final HotLoaderModule module;
    final String bundleUrl;
    final ReactContext reactContext;
    final CacheHolder cacheHolder;
    final CatalystInstanceImpl catalystInstance;

    public HotLoadTask(HotLoaderModule module, String bundleUrl, ReactContext reactContext, CacheHolder cacheHolder, CatalystInstanceImpl catalystInstance) {
        this.module = module;
        this.bundleUrl = bundleUrl;
        this.reactContext = reactContext;
        this.cacheHolder = cacheHolder;
        this.catalystInstance = catalystInstance;
    }

    @Override
    public void run() {
        // Read once at the start, so a listener swapped during the load is not the one told.
        HotLoadListener listener = module.hotLoadListener;
        try {
            String path = HotLoaderModule.getCachedFilePath(reactContext, bundleUrl, cacheHolder);
            // Any download error, such as a non-200 status, is caught below and reported as
            // onFailed.
            if (TextUtils.isEmpty(path)) {
                path = BundleDownloader.getInstance(reactContext).download(reactContext, bundleUrl);
            }
            module.loader.loadScript(catalystInstance, path, bundleUrl);
            Logger.info("HotLoader", "loaded " + bundleUrl);
            if (listener != null) {
                listener.onLoaded(bundleUrl);
            }
        } catch (Exception e) {
            Logger.error("HotLoader", "load " + bundleUrl + " failed: " + e);
            if (listener != null) {
                listener.onFailed(bundleUrl, e);
            }
        }
    }
}
