/*
 * Builds and holds a React Native instance that already has its JS bundle loaded and, optionally,
 * a root view rendered, so it can be handed out later. Builder.build fetches the bundle (cache
 * first, then download) and creates a ReactInstanceManager. It posts the manager's start to the
 * main looper and blocks for its context, then optionally renders a screen-sized ReactRootView and
 * waits for a ready signal. State advances from BaseLoaded to BaseRendered, then to BizLoaded once
 * onBizLoaded sets the parameterised URL, and finally to Destroyed. isReady gates reuse on that
 * state plus a live context and view.
 */
package com.aliyun.alink.sdk.alirn;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.cache.Cache;
import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.alirn.launch.LaunchOptionsFactory;
import com.aliyun.alink.alirn.rnpackage.alinkcore.ALinkCorePackage;
import com.aliyun.alink.alirn.rnpackage.alinkcore.NoneDevPackage;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.hotloader.HotLoaderModule;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.performance.PerformanceTrackerModule;
import com.aliyun.alink.alirn.rnpackage.biz.BizPackageHolder;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.cxxbridge.UiThreadUtil;
import com.facebook.react.devsupport.NativeModuleCallExceptionHandlerProvider;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class ReactInstanceWrapper {

    /**
     * Starts as Initialized in the constructor and is advanced only by the Builder, onBizLoaded
     * and destroy.
     */
    WrapperState state;
    /**
     * Set to null by destroy, after which the methods that use it skip their manager steps.
     */
    ReactInstanceManager instanceManager;

    /**
     * Set only when the Builder pre-renders; stays null otherwise, which makes isReady return
     * false.
     */
    ReactRootView rootView;

    /**
     * Holds the module name passed in by the Builder.
     */
    String bundleUrl;
    /**
     * Null until onBizLoaded builds it from the bizID plus query parameters.
     */
    String urlWithParams;


    /**
     * The same object the ReactInstanceManager was built with; the host's own handler is plugged
     * into it through setNativeHandler.
     */
    ExceptionHandler exceptionHandler;


    /**
     * Private so instances come only from Builder.build, which moves state past Initialized right
     * after construction.
     */
    private ReactInstanceWrapper(ReactInstanceManager instanceManager, String bundleUrl, ExceptionHandler exceptionHandler) {
        this.state = WrapperState.Initialized;
        this.bundleUrl = null;
        this.urlWithParams = null;
        this.instanceManager = instanceManager;
        this.bundleUrl = bundleUrl;
        this.exceptionHandler = exceptionHandler;
    }


    public WrapperState getState() {
        return state;
    }


    public ReactRootView getRootView() {
        return rootView;
    }


    public String getUrlWithParams() {
        return urlWithParams;
    }


    public ReactInstanceManager getInstanceManager() {
        return instanceManager;
    }


    public String getBundleUrl() {
        return bundleUrl;
    }


    /**
     * Replaces the delegate inside the shared handler rather than the handler itself, so it can
     * change after the manager is built.
     */
    public void setExceptionHandler(NativeModuleCallExceptionHandler exceptionHandler) {
        this.exceptionHandler.setNativeHandler(exceptionHandler);
    }


    /**
     * Accepted only in BaseRendered with a non-empty bizID; otherwise it logs and leaves state and
     * urlWithParams unchanged. bizID becomes the base that buildUrl extends. A wrapper built
     * without pre-render never leaves BaseLoaded, so it never reaches BizLoaded.
     */
    public void onBizLoaded(String bizID, String biz, String extend) {
        if (WrapperState.BaseRendered != state) {
            Logger.error("ReactInstanceManagerWrapper", "onBizLoaded: error state @ " + state);
            return;
        } else if (TextUtils.isEmpty(bizID)) {
            Logger.error("ReactInstanceManagerWrapper", "onBizLoaded: invalid cacheKey @ " + bizID);
            return;
        }

        state = WrapperState.BizLoaded;
        urlWithParams = buildUrl(bizID, biz, extend);
    }


    /**
     * Unhooks the host without destroying the instance. It drops the native exception delegate and
     * takes the root view out of its parent. It then clears the hot-load listener and reload
     * handler and winds the manager's lifecycle down.
     */
    public void detachListeners() {
        exceptionHandler.setNativeHandler(null);
        ViewParent parent;

        if (rootView != null) {
            parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }


        if (instanceManager != null) {
            ReactContext context = instanceManager.getCurrentReactContext();
            // Without a context there are no native modules to clear, and the lifecycle steps
            // below are skipped as well.
            if (context == null) {
                return;
            }

            HotLoaderModule hotLoaderModule = context.getNativeModule(HotLoaderModule.class);
            if (hotLoaderModule != null) {
                hotLoaderModule.setHotLoadListener(null);
            }


            BoneBridge boneBridge = context.getNativeModule(BoneBridge.class);
            if (boneBridge != null) {
                boneBridge.setReloadHandler(null);
            }


            if (LifecycleState.RESUMED == instanceManager.getLifecycleState()) {
                instanceManager.onHostPause();
            }
            // Not an else branch: if onHostPause leaves the manager in BEFORE_RESUME, a previously
            // resumed manager is also taken through onHostDestroy here.
            if (LifecycleState.BEFORE_RESUME == instanceManager.getLifecycleState()) {
                instanceManager.onHostDestroy();
            }
        }
    }


    /**
     * Returns at once on a second call because of the Destroyed check. detachListeners runs first,
     * so the view leaves its parent before its React application is unmounted and the manager
     * destroyed. Because it touches views, the Builder calls it on the UI thread.
     */
    public void destroy() {
        if (state == WrapperState.Destroyed) {
            return;
        }

        state = WrapperState.Destroyed;
        detachListeners();

        if (rootView != null) {
            rootView.unmountReactApplication();
            rootView = null;
        }

        if (instanceManager != null) {
            instanceManager.destroy();
            instanceManager = null;
        }
    }


    /**
     * True only when a manager exists, it has a current context, and that context still has an
     * active Catalyst instance.
     */
    public boolean isContextActive() {
        if (instanceManager == null) {
            return false;
        }


        ReactContext reactContext = instanceManager.getCurrentReactContext();
        if (reactContext == null) {
            return false;
        }

        return reactContext.hasActiveCatalystInstance();
    }


    static Builder builder() {
        return new Builder();
    }

    /**
     * Appends the biz and then the extend JSON objects to url as query strings, with ? as the
     * first separator and & after it. Example: url "m", biz {"b":2,"a":1} and extend {"x":"y"}
     * give "m?a=1&b=2" and then "m?a=1&b=2&x=y". If both yield empty strings, including on JSON
     * that fails to parse, url is returned unchanged.
     */
    public static String buildUrl(String url, String biz, String extend) {
        String ret = url;
        String queryBiz = "";
        String queryExtend = "";


        if (!TextUtils.isEmpty(biz))
            queryBiz = toQueryString(biz);

        if (!TextUtils.isEmpty(extend))
            queryExtend = toQueryString(extend);

        if (TextUtils.isEmpty(queryBiz) && TextUtils.isEmpty(queryExtend)) {
            return url;
        }

        if (!TextUtils.isEmpty(queryBiz)) {
            if (url.contains("?")) {
                url = url + "&";
            } else {
                url = url + "?";
            }
            ret = url + queryBiz;
        }


        if (!TextUtils.isEmpty(queryExtend)) {
            if (ret.contains("?")) {
                ret = ret + "&";
            } else {
                ret = ret + "?";
            }
            ret = ret + queryExtend;
        }

        return ret;
    }


    /*
     * 当前实例是否可以加载MiniApp
     */
    public boolean isReady() {
        if (WrapperState.BizLoaded != getState()) {
            return false;
        }

        if (!isContextActive()) {
            return false;
        }

        if (TextUtils.isEmpty(getUrlWithParams())) {
            return false;
        }


        if (getRootView() == null) {
            return false;
        }

        // Any WebView anywhere in the rendered hierarchy makes the instance not ready.
        if (hasWebView(getRootView())) {
            return false;
        }


        return true;
    }


    /**
     * Depth-first search of the view tree that stops at the first WebView or WebView subclass it
     * finds.
     */
    static boolean hasWebView(ViewGroup root) {
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = root.getChildAt(i);
            if (child instanceof WebView) {
                return true;
            } else if (child instanceof ViewGroup) {
                if (hasWebView((ViewGroup) child)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Turns a JSON object into key=value pairs joined by &. The TreeMap sorts the keys, so the
     * output order is stable whatever order the JSON held. Values are appended through their
     * string form, so a nested object appears as its JSON text. An empty object or any parse
     * failure gives an empty string, because ret is assigned only after the whole string is built.
     */
    static String toQueryString(String json) {
        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.length() == 0) {
                return ret;
            }


            Iterator<String> it = jsonObject.keys();
            String key;
            Map<String, Object> params = new TreeMap<>();

            while (it.hasNext()) {
                key = it.next();
                params.put(key, jsonObject.get(key));
            }


            StringBuilder builder = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (!first) {
                    builder.append("&");
                } else {
                    first = false;
                }
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue());
            }
            ret = builder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Collects settings for build, which also records the cause of a failure in errorCode,
     * errorMessage and exception for callers that get null back.
     */
    static class Builder {
        Application application;
        String bundleName;
        String moduleName;
        CacheHolder cacheHolder;
        BizPackageHolder bizPackageHolder;
        boolean preRenderEnabled;
        LaunchOptionsFactory launchOptionsFactory;


        /**
         * Stays 0 on failure paths that set no code, such as an interrupted wait or an invalid
         * file returned by a download that did not throw.
         */
        int errorCode;
        String errorMessage;
        Exception exception;


        /**
         * Bound to the main looper. The manager start and the cleanup after a failed wait are both
         * posted here, so they run in that order.
         */
        Handler mainHandler = new Handler(Looper.getMainLooper());


        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }


        public Builder setBundleName(String bundleName) {
            this.bundleName = bundleName;
            return this;
        }


        public Builder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }


        public Builder setBizPackageHolder(BizPackageHolder bizHolder) {
            this.bizPackageHolder = bizHolder;
            return this;
        }


        public Builder setCacheHolder(CacheHolder cacheHolder) {
            this.cacheHolder = cacheHolder;
            return this;
        }


        public Builder setPreRenderEnabled(boolean preRenderEnabled) {
            this.preRenderEnabled = preRenderEnabled;
            return this;
        }


        public Builder setLaunchOptionsFactory(LaunchOptionsFactory launchOptionsFactory) {
            this.launchOptionsFactory = launchOptionsFactory;
            return this;
        }


        /**
         * Blocks the calling thread. It waits up to 10 seconds for the React context and, when
         * pre-rendering, for the ready signal, while the tasks it waits on run on the main thread.
         * It is therefore run off the main thread, as the factory's executor does. Returns null on
         * any failure.
         */
        public ReactInstanceWrapper build() {
            Logger.info("ReactInstanceManagerWrapper.Builder", "build Start");

            StepTracer.getInstance().reset();
            StepTracer.getInstance().record("runtimeVersion", "2.0.0");
            StepTracer.getInstance().record("jsBundle", bundleName);
            StepTracer.getInstance().record("cdnEnv", RNGlobalConfig.cdnEnv);
            StepTracer.getInstance().record("boneKey", RNGlobalConfig.boneKey);

            StepTracer.getInstance().mark("begin");


            //1 下载业务包
            Logger.info("ReactInstanceManagerWrapper.Builder", "getDownloadedBundleFile Start");
            StepTracer.getInstance().mark("download");
            String bundleFile = downloadBundleFile();
            Logger.info("ReactInstanceManagerWrapper.Builder", "getDownloadedBundleFile End:" + bundleFile);
            // An invalid file ends the build here; downloadBundleFile has already set the error
            // fields when it knows the cause.
            if (!ResourceChecker.isFileValid(bundleFile)) {
                return null;
            }


            //2 构建ReactInstanceManager
            final ExceptionHandler exceptionHandler = new ExceptionHandler();
            // Developer support is off, so the bundle is loaded only from bundleFile.
            final ReactInstanceManager.Builder managerBuilder = ReactInstanceManager.builder()
                    .setApplication(application)
                    .setUseDeveloperSupport(false)
                    .setJSBundleFile(bundleFile)
                    .setJSMainModuleName(moduleName)
                    .setNativeModuleCallExceptionHandler(exceptionHandler)
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);
            // Also registers the handler as the global default through a static setter, so each
            // build overwrites the default set by the build before it.
            NativeModuleCallExceptionHandlerProvider.setDefaultNativeModuleCallExceptionHandler(exceptionHandler);


            managerBuilder.addPackage(new MainReactPackage());
            managerBuilder.addPackage(new ALinkCorePackage());
            managerBuilder.addPackage(new NoneDevPackage());


            // A missing holder is replaced by a fresh BizPackageHolder so a biz package is always
            // added.
            if (null == bizPackageHolder) {
                bizPackageHolder = new BizPackageHolder();
            }
            managerBuilder.addPackage(bizPackageHolder.getBizPackage());

            Logger.info("ReactInstanceManagerWrapper.Builder", "create ReactInstanceManager");

            final ReactInstanceManager instanceManager = managerBuilder.build();


            // resolved with the manager once its React context is initialized
            final SimpleSettableFuture<ReactInstanceManager> future = new SimpleSettableFuture<ReactInstanceManager>();
            // Completes the future from whichever thread initialises the context; the wait below
            // then receives this same manager.
            ReactInstanceManager.ReactInstanceEventListener listener = new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    future.set(instanceManager);
                }
            };

            instanceManager.addReactInstanceEventListener(listener);
            StepTracer.getInstance().mark("waitingUIThreadToLoad");
            // ManagerPostTask gets this builder and the manager and runs on the main looper
            // through mainHandler.
            ManagerPostTask postTask = new ManagerPostTask(this, instanceManager);
            mainHandler.post(postTask);


            Logger.info("ReactInstanceManagerWrapper.Builder", "get ReactInstanceManager Start");
            ReactInstanceManager readyReactInstanceManger = null;
            try {
                // Interrupted and execution failures are only printed; they leave errorCode
                // unchanged and the result null, which is handled below like a timeout.
                readyReactInstanceManger = future.get(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
                errorCode = 3; // timeout
                exception = e;
            }
            Logger.info("ReactInstanceManagerWrapper.Builder", "get ReactInstanceManager End");


            if (null == readyReactInstanceManger) {
                Logger.error("ReactInstanceManagerWrapper.Builder", "readyReactInstanceManger = " + readyReactInstanceManger);
                // destroyed on the main thread, after the posted creation task
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        instanceManager.destroy();
                    }
                });
                return null;
            }


            ReactContext readyContext = readyReactInstanceManger.getCurrentReactContext();
            // The context may have lost its Catalyst instance since it was initialised; code 4 is
            // reported with whatever exception the shared handler captured, possibly null.
            if (null == readyContext || !readyContext.hasActiveCatalystInstance()) {
                Logger.error("ReactInstanceManagerWrapper.Builder", "readyReactInstanceManger has been destroyed" + readyReactInstanceManger);
                errorCode = 4; // context destroyed
                exception = exceptionHandler.getException();
                return null;
            }


            // In debuggable mode, bridge-idle and view-hierarchy listeners that receive this
            // builder are attached.
            if (RNGlobalConfig.debuggable) {
                CatalystInstance instance = readyContext.getCatalystInstance();
                if (null != instance) {
                    instance.addBridgeIdleDebugListener(new BridgeIdleListener(this));
                }

                UIManagerModule uiManager = readyContext.getNativeModule(UIManagerModule.class);
                if (uiManager != null) {
                    uiManager.setViewHierarchyUpdateDebugListener(new ViewHierarchyListener(this));
                }
            }


            // moduleName is stored as the wrapper's bundleUrl.
            final ReactInstanceWrapper ret = new ReactInstanceWrapper(readyReactInstanceManger, moduleName, exceptionHandler);
            ret.state = WrapperState.BaseLoaded;


            if (preRenderEnabled) {
                Logger.info("ReactInstanceManagerWrapper.Builder", "pre render start");
                // Created with the application context and measured at the full display size with
                // EXACTLY specs, so it has a size before being attached to any window.
                final ReactRootView wrapView = new ReactRootView(application);


                DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;

                wrapView.measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

                Logger.info("ReactInstanceManagerWrapper.Builder", "ReactRootView created");


                // Default launch options are created when none was supplied; the resulting Bundle
                // goes to the render task.
                if (null == launchOptionsFactory) {
                    launchOptionsFactory = new DefaultLaunchOptionsFactory();
                }


                final Bundle launchOptions = launchOptionsFactory.create();
                final String appKey = moduleName;

                StepTracer.getInstance().mark("waitingUIThreadToRender");
                RenderTask task = new RenderTask(this, wrapView, instanceManager, appKey, launchOptions);
                // Rendering runs on the UI thread while this thread goes on to wait for the ready
                // signal.
                UiThreadUtil.runOnUiThread(task);


                Logger.info("ReactInstanceManagerWrapper.Builder", "wait BoneWillRender");
                // If the tracker module is absent there is nothing to wait on, and the wrapper is
                // marked rendered at once.
                PerformanceTrackerModule trackerModule = readyContext.getNativeModule(PerformanceTrackerModule.class);
                if (null != trackerModule) {
                    boolean waited = false;
                    try {
                        trackerModule.waitBoneReady();
                        Logger.info("ReactInstanceManagerWrapper.Builder", "received BoneWillRender");
                        waited = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                        errorCode = 3; // timeout
                        exception = e;
                    }

                    // On a failed wait the view is attached to ret first so destroy can unmount
                    // it; destroy is posted to the UI thread because it touches views.
                    if (!waited) {
                        Logger.error("ReactInstanceManagerWrapper.Builder", "failed to receive BoneWillRender");
                        ret.rootView = wrapView;
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ret.destroy();
                            }
                        });
                        return null;
                    }
                }

                ret.rootView = wrapView;
                ret.state = WrapperState.BaseRendered;

                Logger.info("ReactInstanceManagerWrapper.Builder", "pre render end");
            }


            Logger.info("ReactInstanceManagerWrapper.Builder", "build End");
            return ret;
        }


        /**
         * Cache first: a valid cached file is returned without any network check. Otherwise the
         * download result is returned; when offline or when the download throws, the cache path,
         * possibly empty, is returned instead. cacheHolder must be set, since it is dereferenced
         * without a check.
         */
        String downloadBundleFile() {
            String bundleFile = "";
            Cache cache = cacheHolder.getCache();
            if (cache != null) {
                bundleFile = cache.getCacheFile(application, bundleName);
            }
            if (ResourceChecker.isFileValid(bundleFile)) {
                return bundleFile;
            }

            if (!ResourceChecker.isNetworkAvailable(application)) {
                errorCode = 1; // network unavailable
                errorMessage = "请开启网络再重试";
                return bundleFile;
            }

            BundleDownloader downloader = BundleDownloader.getInstance(application);
            try {
                bundleFile = downloader.download(application, bundleName);
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = 2; // download failed
                exception = e;
            }

            return bundleFile;
        }
    }
}
