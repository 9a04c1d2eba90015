/*
 * Exposes a React Native module named "HotLoader" that JS calls to load a bundle from a URL.
 * loadBundle validates the arguments and the bridge state and answers JS once through its
 * callback. It then clears the listener and passes the URL to loadComponent, which checks the
 * context again and queues a HotLoadTask. That task is given this module, the URL, the context,
 * the shared cache holder and the catalyst instance, and it runs on the executor that initialize
 * creates and onCatalystInstanceDestroy shuts down, so initialize must run before any load.
 * getCachedFilePath is a static helper that looks up a cached file for a URL and returns it only
 * when ResourceChecker accepts it.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.hotloader;

import android.content.Context;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.cache.Cache;
import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.sdk.alirn.BundleLoader;
import com.aliyun.alink.sdk.alirn.HotLoadListener;
import com.aliyun.alink.sdk.alirn.HotLoadTask;
import com.aliyun.alink.sdk.alirn.Logger;
import com.aliyun.alink.sdk.alirn.ResourceChecker;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HotLoaderModule extends ReactContextBaseJavaModule {
  /**
   * Read once when the module is built and handed unchanged to every HotLoadTask.
   */
  CacheHolder cacheHolder = RNGlobalConfig.getCacheHolder();
   /**
    * Public so Java code can attach a listener, but loadBundle resets it to null before each load
    * started from JS.
    */
   public HotLoadListener hotLoadListener;
   public BundleLoader loader = new BundleLoader();
   /**
    * Null until initialize runs; loadComponent depends on it.
    */
   ThreadPoolExecutor executor;

  public HotLoaderModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public void initialize() {
    super.initialize();
    // One worker thread and an unbounded queue: loadComponent calls made while a task runs wait
    // their turn and run in order.
    executor = new ThreadPoolExecutor(1,1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
  }

  @Override
  public void onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy();
    // After shutdown the executor lets queued tasks finish but rejects new ones, so a
    // loadComponent call after teardown would throw RejectedExecutionException.
    executor.shutdown();
  }

  @Override
  public String getName(){return "HotLoader";}

  @ReactMethod
  public void loadBundle(ReadableMap map, Callback callback) {
    WritableMap ret = Arguments.createMap();
    // Each failure branch invokes the callback exactly once with result "failed" and returns,
    // because a React Native callback can be invoked only once.
    if (!map.hasKey("bundleUrl")) {
      ret.putString("result", "failed");
      ret.putString("message", "need bundleUrl");
      callback.invoke(ret);
      return;
    }

    // A key that is present but holds a non-string, e.g. {bundleUrl: 42} or null, fails here
    // rather than at getString.
    if (ReadableType.String != map.getType("bundleUrl")) {
      ret.putString("result", "failed");
      ret.putString("message", "bundleUrl must be String");
      callback.invoke(ret);
      return;
    }

    ReactContext reactContext = getReactApplicationContext();
    if (reactContext == null) {
      ret.putString("result", "failed");
      ret.putString("message", "react context is null");
      callback.invoke(ret);
      return;
    }
    if (!reactContext.hasActiveCatalystInstance()) {
      ret.putString("result", "failed");
      ret.putString("message", "catalyst instance is not ready");
      callback.invoke(ret);
      return;
    }

    // Success is reported before the task is queued, so JS gets "start loading" even if
    // loadComponent later bails out.
    ret.putString("result", "success");
    ret.putString("message", "start loading");
    callback.invoke(ret);

    String bundleUrl = map.getString("bundleUrl");

    setHotLoadListener(null);
    loadComponent(bundleUrl);
  }

  public void setHotLoadListener(HotLoadListener listener) {
    hotLoadListener = listener;
  }

  public void loadComponent(final String bundleUrl) {
    Logger.debug("HotLoader", "loadComponent, bundleUrl="+bundleUrl);
    // The checks are repeated because loadComponent is public and can be called directly,
    // bypassing loadBundle.
    ReactContext reactContext = getReactApplicationContext();
    if (null == reactContext) {
      return;
    }
    if (!reactContext.hasActiveCatalystInstance()) {
      Logger.error("HotLoader", "catalyst instance is destroyed");
      return;
    }
    // The cast throws ClassCastException if the bridge uses any other CatalystInstance
    // implementation.
    CatalystInstanceImpl catalystInstance = (CatalystInstanceImpl)reactContext.getCatalystInstance();


    HotLoadTask task = new HotLoadTask(this, bundleUrl, reactContext, cacheHolder, catalystInstance);
    // The task runs on the single worker thread, not on the calling thread.
    executor.execute(task);
  }

  public static String getCachedFilePath(Context context, String bundleUrl, CacheHolder cacheHolder) {
    Logger.debug("HotLoader", "getCachedFilePath");
    String filePath;
    Logger.debug("HotLoader", "getCachedFilePath:get from cache");
    Cache cache = cacheHolder.getCache();
    // With no cache the path is the empty string, and it still goes through the checker below.
    filePath = cache == null ? "" : cache.getCacheFile(context, bundleUrl);
    Logger.debug("HotLoader", "getCachedFilePath: file path from cache : " + filePath);
    // Callers get "" for any path the checker rejects.
    if (!ResourceChecker.isValid(filePath)) {
      return "";
    }
    else {
      return filePath;
    }

  }

}
