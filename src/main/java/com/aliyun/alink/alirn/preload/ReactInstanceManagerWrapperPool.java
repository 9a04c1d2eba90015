/*
 * Keeps a pool of pre-built React Native instance wrappers, so a screen can take one that has
 * already loaded instead of waiting for a new build. After initialize accepts the configuration, a
 * ReactInstanceWrapperFactory builds wrappers and reports each result to InstanceCreationListener.
 * That listener either hands a new wrapper to the oldest waiting async caller or parks it in the
 * idle list. A caller first gets a reusable wrapper whose URL matches, then an idle one, and every
 * wrapper handed out is recorded as busy. recycle either moves a finished wrapper into the
 * reusable list or destroys it, and a low-memory event empties that list and blocks reuse for a
 * while. The lists are plain LinkedLists shared without locks, and the methods that change them
 * assert that they run on the UI thread, either directly or through the synchronous getter.
 */
package com.aliyun.alink.alirn.preload;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.aliyun.alink.sdk.alirn.Logger;
import com.aliyun.alink.sdk.alirn.StackTraceUtils;
import com.aliyun.alink.sdk.alirn.StepTracer;
import com.aliyun.alink.sdk.alirn.TraceReporter;
import com.aliyun.alink.sdk.alirn.OnReactInstanceReadyListener;
import com.aliyun.alink.sdk.alirn.ReactInstanceWrapper;
import com.aliyun.alink.sdk.alirn.ReactInstanceWrapperFactory;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 管理 {@link ReactInstanceWrapper} 的预加载、获取、复用和销毁
 */
public class ReactInstanceManagerWrapperPool {

    private static final String TAG = "ReactInstanceManagerWrapperPool";

    /**
     * 内存不足后禁止复用的时间间隔
     */
    private static final int LOW_MEMORY_INTERVAL = 30 * 1000;

    /**
     * Created lazily by getInstance and returned by every later call.
     */
    private static ReactInstanceManagerWrapperPool instance = null;

    /**
     * 是否启用
     */
    boolean enabled = false;

    /**
     * 是否初始化
     */
    boolean initialized = false;

    /**
     * 最近发生内存低的时间
     */
    long lastLowMemoryTime = 0;

    /**
     * Application Context
     */
    Context context;

    /**
     * 预加载策略配置
     */
    PreloadConfiguration configuration;

    /**
     * 等待实例就绪的 {@link OnReactInstanceReadyListener} 队列
     */
    List<OnReactInstanceReadyListener> pendingListeners = new LinkedList<>();

    /**
     * {@link ReactInstanceWrapper} 创建类
     */
    ReactInstanceWrapperFactory instanceCreator;


    /**
     * RN 初始化完成的 {@link ReactInstanceWrapper} 队列
     */
    List<ReactInstanceWrapper> idleWrappers = new LinkedList<>();

    /**
     * RN 初始化完成且可复用的 {@link ReactInstanceWrapper} 队列
     */
    List<ReactInstanceWrapper> reusableWrappers = new LinkedList<>();

    /**
     * 正在使用的 {@link ReactInstanceWrapper} 队列
     */
    List<ReactInstanceWrapper> busyWrappers = new LinkedList<>();

    public static ReactInstanceManagerWrapperPool getInstance() {
        if (instance == null) {
            instance = new ReactInstanceManagerWrapperPool();
        }
        return instance;
    }

    /**
     * 初始化预加载池
     *
     * @param application {@link Application}
     * @param configuration {@link PreloadConfiguration}
     */
    public void initialize(Application application, PreloadConfiguration configuration) {
        // A second call is rejected even when it passes a different configuration, so the first
        // configuration stays in effect.
        if (initialized) {
            Logger.error(TAG, "has initialized react instance pool");
            return;
        }
        if (configuration == null) {
            Logger.error(TAG, "initialize with empty configuration");
            return;
        }
        if (TextUtils.isEmpty(configuration.getBundleUrl())) {
            Logger.error(TAG, "initialize with empty bundleUrl");
            return;
        }
        if (TextUtils.isEmpty(configuration.getModuleName())) {
            Logger.error(TAG, "initialize with empty moduleName");
            return;
        }
        // The minimum idle count must be 1 to 3, and the maximum must lie between that minimum and
        // 5. For example, min 2 with max 4 passes, while min 3 with max 2 fails.
        if (configuration.getMinInstanceNumber() <= 0 || configuration.getMinInstanceNumber() > 3) {
            Logger.error(TAG, "initialize with invalid active instance number");
            return;
        }
        if (configuration.getMaxInstanceNumber() < configuration.getMinInstanceNumber()
                || configuration.getMaxInstanceNumber() > 5) {
            Logger.error(TAG, "initialize with invalid active instance number");
            return;
        }

        // Reuse is accepted only together with pre-render.
        if (configuration.isReuseEnable() && !configuration.isPreRenderEnable()) {
            Logger.error(TAG, "to use reuse, must enable pre render");
            return;
        }

        initialized = true;
        this.enabled = true;
        this.context = application;
        this.configuration = configuration;
        // The listener is attached before the first preload, so the first finished build reaches
        // InstanceCreationListener.
        instanceCreator = new ReactInstanceWrapperFactory(application, configuration);
        instanceCreator.setListener(new InstanceCreationListener());
        instanceCreator.preload();
    }

    public boolean isEnable() {
        return enabled;
    }

    /**
     * 获取 Pre Render 的 {@code ReactInstanceManager}
     * 如果复用开启，并且可以复用，则获取复用的实例
     * 否则从队列中取一个 {@code ReactInstanceManagerWrapper}
     *
     * @return pre render 的 {@code ReactInstanceManagerWrapper}
     */
    public ReactInstanceWrapper getReactInstanceManagerWrapper() {
        // With no bundle URL, the reuse lookup is skipped and the wrapper comes from the idle list
        // only.
        return getReactInstanceManagerWrapper(null, null, null);
    }

    /**
     * 获取 Pre Render 的 {@code ReactInstanceManager}
     * 如果复用开启，并且可以复用，则获取复用的实例
     * 否则从队列中取一个 {@code ReactInstanceManagerWrapper}
     *
     * @return pre render 的 {@code ReactInstanceManagerWrapper}
     */
    public ReactInstanceWrapper getReactInstanceManagerWrapper(String bundleUrl, String bizOrigin, String initUrl) {
        UiThreadUtil.assertOnUiThread();

        if (!initialized) {
            Logger.error(TAG, "ReactInstanceManagerWrapper can not be invoke, initialize first");
            return null;
        }

        ReactInstanceWrapper reactInstanceManagerWrapper = null;


        //reuse instance
        if (!TextUtils.isEmpty(bundleUrl) && configuration.isReuseEnable()) {
            String bizJs = ReactInstanceWrapper.buildUrl(bundleUrl, bizOrigin, initUrl);
            reactInstanceManagerWrapper = findReusableWrapper(bizJs);
            Logger.debug(TAG, String.format(Locale.ENGLISH, "findFromReusableInstanceWrappers:reactInstanceManagerWrapper=%s, bizJs=%s", reactInstanceManagerWrapper == null ? "null" : "instance", bundleUrl));
        }
        if (reactInstanceManagerWrapper == null) {
            // Falling back to the idle list may also start a refill of that list.
            reactInstanceManagerWrapper = findIdleWrapper();
            Logger.debug(TAG, String.format(Locale.ENGLISH, "findFromInstanceWrappers:reactInstanceManagerWrapper=%s", reactInstanceManagerWrapper == null ? "null" : "instance"));
        }
        // Recording the wrapper as busy lets recycle remove it later; a null result is not
        // recorded.
        if (reactInstanceManagerWrapper != null) {
            busyWrappers.add(reactInstanceManagerWrapper);
        }
        Logger.debug(TAG, String.format("getReactInstanceManagerWrapper return %s", reactInstanceManagerWrapper == null ? "null" : "instance"));
        return reactInstanceManagerWrapper;
    }


    /**
     * 从队列中取一个 {@code ReactInstanceManagerWrapper}，如果队列为空，则等待加载完成
     *
     * @param listener 返回预加载的 {@code ReactInstanceManagerWrapper} 的回调
     */
    public void getReactInstanceManagerWrapperAsync(OnReactInstanceReadyListener listener) {
        getReactInstanceManagerWrapperAsync(null, null, null, listener);
    }

    /**
     * 获取 Pre Render 的 {@code ReactInstanceManager}
     * 如果复用开启，并且可以复用，则获取复用的实例
     * 否则从队列中取一个 {@code ReactInstanceManagerWrapper}
     * 如果队列为空，则等待加载完成
     *
     * @param listener 返回 pre render 的 {@code ReactInstanceManagerWrapper} 的回调
     */
    public void getReactInstanceManagerWrapperAsync(String bundleUrl, String bizOrigin, String initUrl, OnReactInstanceReadyListener listener) {
        if (!initialized) {
            Logger.error(TAG, "getReactInstanceManagerWrapperAsync can not be invoke, initialize first");
            return;
        }

        if (listener == null) {
            Logger.error(TAG, "OnReactInstanceReadyListener can not be null");
            return;
        }

        // The synchronous getter runs first, so this method is also held to the UI thread, and
        // when a wrapper is ready the listener fires before this method returns.
        ReactInstanceWrapper reactInstanceManagerWrapper = getReactInstanceManagerWrapper(bundleUrl, bizOrigin, initUrl);
        if (reactInstanceManagerWrapper != null) {
            try {
                // Exceptions thrown by the caller's onReady are logged and do not propagate.
                listener.onReady(reactInstanceManagerWrapper);
            } catch (Exception e) {
                Logger.error(TAG, "exception happen in OnReactInstanceReadyListener.onReady");
                e.printStackTrace();
            }
        } else {
            // The listener waits in FIFO order for InstanceCreationListener. A build is started
            // only when none is running, because a running build will also report to this queue.
            pendingListeners.add(listener);
            if (!instanceCreator.isBuilding()) {
                instanceCreator.preload();
            } else {
                Logger.debug(TAG, "waiting building");
            }
        }
    }

    public void recycle(ReactInstanceWrapper reactInstanceWrapper) {

        if (!initialized) {
            Logger.error(TAG, "recycle can not be invoke, initialize first");
            return;
        }

        UiThreadUtil.assertOnUiThread();
        if (reactInstanceWrapper == null) {
            return;
        }
        // Listeners are detached before the wrapper is either destroyed or stored for another
        // caller.
        reactInstanceWrapper.detachListeners();

        busyWrappers.remove(reactInstanceWrapper);

        // Reuse is refused when it is disabled, within LOW_MEMORY_INTERVAL of a low-memory event,
        // or when the wrapper is not ready.
        boolean reusable = isReusable(reactInstanceWrapper);

        Logger.debug(TAG, String.format(Locale.ENGLISH, "recycle:%b,bizJs=%s", reusable, reactInstanceWrapper.getUrlWithParams()));
        if (!reusable) {
            reactInstanceWrapper.destroy();
        } else {
            // A stored wrapper with the same URL is destroyed and dropped, and null entries are
            // removed, so the list keeps at most one wrapper per URL.
            Iterator<ReactInstanceWrapper> cachedWebViewIterator = reusableWrappers.iterator();
            while (cachedWebViewIterator.hasNext()) {
                ReactInstanceWrapper cachedWebView = cachedWebViewIterator.next();
                if (cachedWebView == null) {
                    cachedWebViewIterator.remove();
                    continue;
                }
                if (!TextUtils.equals(reactInstanceWrapper.getUrlWithParams(), cachedWebView.getUrlWithParams())) {
                    continue;
                }
                cachedWebViewIterator.remove();
                cachedWebView.destroy();
            }

            //add to reusable wrappers
            reusableWrappers.add(reactInstanceWrapper);

            // One add can push the list past the cap by at most one, so removing the oldest entry
            // at index 0 restores it. For example, with max 2 and reusable [A, B], recycling C
            // under a new URL gives [A, B, C]; A is then destroyed, leaving [B, C].
            if (reusableWrappers.size() > configuration.getMaxInstanceNumber()) {
                ReactInstanceWrapper toDestroy = reusableWrappers.remove(0);
                toDestroy.destroy();
            }
        }
    }

    /**
     * 处理内存不足事件
     */
    public void onLowManager() {
        if (!initialized) {
            Logger.error(TAG, "recycle can not be invoke, initialize first");
            return;
        }

        UiThreadUtil.assertOnUiThread();
        // The time is recorded even when nothing is cached, so recycle still refuses reuse for the
        // next LOW_MEMORY_INTERVAL.
        recordLowMemoryTime();

        if (reusableWrappers.isEmpty()) {
            return;
        }

        // Only reusable wrappers are destroyed here; idle and busy wrappers are left as they are.
        for (ReactInstanceWrapper instance : reusableWrappers) {
            instance.destroy();
        }

        reusableWrappers.clear();
    }

    /**
     * Empties the reusable list like the low-memory path does, but records no low-memory time, so
     * recycle can reuse wrappers again at once.
     */
    public void clearInstances() {
        if (!initialized) {
            Logger.error(TAG, "recycle can not be invoke, initialize first");
            return;
        }

        UiThreadUtil.assertOnUiThread();
        if (reusableWrappers.isEmpty()) {
            return;
        }

        for (ReactInstanceWrapper instance : reusableWrappers) {
            instance.destroy();
        }
        reusableWrappers.clear();
    }

    void recordLowMemoryTime() {
        lastLowMemoryTime = SystemClock.uptimeMillis();
    }

    boolean isRecentlyLowMemory() {
        long now = SystemClock.uptimeMillis();
        return now - lastLowMemoryTime < LOW_MEMORY_INTERVAL;
    }

    /**
     * 实例是否可以复用
     * 前提条件是开启复用、最近没有发生内存不足，且实例已就绪
     *
     * @param reactInstanceManagerWrapper 待判断的实例
     * @return 是否可以复用
     */
    boolean isReusable(ReactInstanceWrapper reactInstanceManagerWrapper) {
        if (!configuration.isReuseEnable()) {
            return false;
        }

        if (isRecentlyLowMemory()) {
            return false;
        }

        return reactInstanceManagerWrapper.isReady();
    }

    /**
     * Scans in insertion order and drops wrappers whose context is no longer active. It removes
     * and returns the first wrapper whose getUrlWithParams equals bizJs, taking it out of the
     * pool.
     */
    ReactInstanceWrapper findReusableWrapper(String bizJs) {
        if (reusableWrappers == null || reusableWrappers.isEmpty()) {
            return null;
        }
        Iterator<ReactInstanceWrapper> iterator = reusableWrappers.iterator();
        while (iterator.hasNext()) {
            ReactInstanceWrapper instance = iterator.next();

            if (!instance.isContextActive()) {
                Logger.error(TAG, "find destroyed react instance manager wrapper from reusable react instance wrappers");
                iterator.remove();
                continue;
            }

            if (TextUtils.equals(bizJs, instance.getUrlWithParams())) {
                iterator.remove();
                return instance;
            }
        }

        return null;
    }



    /**
     * Returns the first wrapper with an active context and discards inactive ones found before it.
     * Returns null when none is left.
     */
    ReactInstanceWrapper findIdleWrapper() {
        if (idleWrappers == null || idleWrappers.isEmpty()) {
            return null;
        }

        ReactInstanceWrapper reactInstanceManagerWrapper = null;
        Iterator<ReactInstanceWrapper> iterator = idleWrappers.iterator();
        while (iterator.hasNext()) {
            ReactInstanceWrapper wrapper = iterator.next();
            if (wrapper.isContextActive()) {
                iterator.remove();
                reactInstanceManagerWrapper = wrapper;
                break;
            } else {
                Logger.error(TAG, "find destroyed react instance manager wrapper");
                iterator.remove();
            }
        }

        //prepare more for next use
        if (idleWrappers.size() < configuration.getMinInstanceNumber() && !instanceCreator.isBuilding()) {
            instanceCreator.preload();
        }

        return reactInstanceManagerWrapper;
    }


    /**
     * instance initialization done listener, fill up
     */
    class InstanceCreationListener implements OnReactInstanceReadyListener {

        private InstanceCreationListener() {
        }

        @Override
        public void onReady(ReactInstanceWrapper wrapper) {
            UiThreadUtil.assertOnUiThread();
            Logger.debug(TAG, "create react instance success");
            // A waiting caller takes precedence over the idle list: the oldest listener receives
            // the wrapper, and the wrapper is recorded as busy so recycle can remove it.
            if (pendingListeners.isEmpty()) {
                idleWrappers.add(wrapper);
            } else {
                busyWrappers.add(wrapper);
                OnReactInstanceReadyListener listener = pendingListeners.remove(0);
                try {
                    listener.onReady(wrapper);
                } catch (Exception e) {
                    Logger.error(TAG, "exception happen in OnReactInstanceReadyListener.onReady");
                    e.printStackTrace();
                }
            }

            //fill up
            if (idleWrappers.size() < configuration.getMinInstanceNumber()) {
                // This top-up has no isBuilding check and runs whether or not the wrapper went to
                // a listener. With a minimum of 2 and an empty idle list, each callback requests
                // another build until two wrappers sit idle.
                instanceCreator.preload();
            }
        }

        @Override
        public void onError(int code, String error, Exception e) {
            UiThreadUtil.assertOnUiThread();
            Logger.error(TAG, "create react instance failed caused by " + code + ", detail:" + error);

            // Code 2 also sends a trace with the exception's message and stack; a null exception
            // gives an empty message.
            if (2 == code) {
                StepTracer tracer = StepTracer.create();
                Map<String, String> map = new HashMap<>(2);
                map.put("message", e == null ? "" : e.getMessage());
                map.put("stack", StackTraceUtils.getStackTrace(e));
                tracer.setExtras(map);
                TraceReporter.report(tracer);
            }

            // A failure is passed to only the oldest waiting listener; the rest keep waiting for
            // a new build, which is started here if none is running.
            if (pendingListeners.isEmpty()) {
                // With nobody waiting, the failure is only logged and no new build is requested.
                return;
            }
            OnReactInstanceReadyListener listener = pendingListeners.remove(0);
            try {
                // Exceptions from the listener are swallowed, so the retry below still runs.
                listener.onError(code, error, e);
            } catch (Exception ex) {
                //ignore
            }
            if (!pendingListeners.isEmpty() && !instanceCreator.isBuilding()) {
                instanceCreator.preload();
            }
        }
    }
}
