/*
 * Exposes a React Native module named "PerformanceTracker" that gives JS snapshots of FPS, CPU,
 * memory and disk through callbacks. It also relays load lifecycle events to the JS module
 * BoneBootStrap. initialize starts a frame counter and a main-thread handler that resets it every
 * second. JS calls onBoneWillRender to signal readiness: before that, onLoadStart and onLoadEnd
 * keep only their latest bundle, which that call replays, while onReused drops its events.
 * waitBoneReady lets Java code block until that signal.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.performance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;

import com.aliyun.alink.alirn.rnpackage.alinkcore.javascriptmodules.bone.BoneBootStrap;
import com.aliyun.alink.sdk.alirn.BundleUtils;
import com.aliyun.alink.sdk.alirn.CpuInfo;
import com.aliyun.alink.sdk.alirn.DiskUtils;
import com.aliyun.alink.sdk.alirn.Logger;
import com.aliyun.alink.sdk.alirn.RenderTracker;
import com.aliyun.alink.sdk.alirn.StepTracer;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.OnBatchCompleteListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.modules.debug.FpsDebugFrameCallback;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class PerformanceTrackerModule extends ReactContextBaseJavaModule implements Handler.Callback, OnBatchCompleteListener {
    FpsDebugFrameCallback fpsCallback;
    Handler handler;
    /**
     * Goes from false to true once onBoneWillRender runs and is never reset; the load callbacks
     * and waitBoneReady branch on it.
     */
    AtomicBoolean boneReady = new AtomicBoolean(false);
    /**
     * Completed by onBoneWillRender; waitBoneReady nulls it after a successful wait, which is why
     * onBoneWillRender checks for null.
     */
    SimpleSettableFuture<Boolean> boneReadyFuture = new SimpleSettableFuture<>();
    /**
     * Latest load-start bundle received before readiness; each earlier one is overwritten.
     */
    Bundle startBundle;
    Bundle endBundle;

    @Override
    public String getName() {
        return "PerformanceTracker";
    }

    public PerformanceTrackerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        super.initialize();
        fpsCallback = new FpsDebugFrameCallback(Choreographer.getInstance(), getReactApplicationContext());
        fpsCallback.start();
        handler = new Handler(Looper.getMainLooper(), this);
        // Message 0 drives a one-second loop: handleMessage resets the counter and posts the next
        // message.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Pending ticks are removed before the handler is nulled, and handleMessage stops
        // rescheduling once fpsCallback is null.
        handler.removeMessages(0);
        handler = null;
        if (fpsCallback != null) {
            fpsCallback.stop();
            fpsCallback = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            if (fpsCallback == null) {
                return true;
            }
            // Resetting every second means getFpsInfo reports on frames counted since the last
            // tick, a window of at most about one second.
            fpsCallback.reset();
            handler.sendEmptyMessageDelayed(0, 1000);
        }
        return true;
    }

    @ReactMethod
    public void getFpsInfo(Callback callback) {
        WritableMap map = Arguments.createMap();
        if (fpsCallback != null) {
            map.putDouble("fps", fpsCallback.getFPS());
            // Dropped frames are expected minus drawn, e.g. 60 expected and 54 drawn gives 6; with
            // no frame counter the map goes back empty.
            map.putInt("droppedFrames", fpsCallback.getExpectedNumFrames() - fpsCallback.getNumFrames());
            map.putDouble("jsFps", fpsCallback.getJSFPS());
        }
        callback.invoke(map);
    }

    @ReactMethod
    public void getCPUInfo(Callback callback) {
        WritableMap map = Arguments.createMap();
        CpuInfo.CpuUsage usage = CpuInfo.getUsage();
        map.putInt("CPUNumber", CpuInfo.getCpuCount());
        // CPU busy rate is 100 minus the idle percent, truncated, e.g. 72.5 idle gives 27.
        map.putInt("CPURate", (int)(100.0F - usage.idlePercent));
        map.putInt("appCPURate", (int)usage.appPercent);
        callback.invoke(map);
    }

    @ReactMethod
    public void getMemoryInfo(Callback callback) {
        WritableMap map = Arguments.createMap();
        // 单位都是mb
        Runtime runtime = Runtime.getRuntime();
        // Integer division rounds down, so 1.5 MB of free memory reports as 1.
        map.putInt("free", (int)(runtime.freeMemory() / 1024l / 1024l));
        map.putInt("total", (int)(runtime.totalMemory() / 1024l / 1024l));
        map.putInt("max", (int)(runtime.maxMemory() / 1024l / 1024l));
        callback.invoke(map);
    }

    @ReactMethod
    public void getDiskInfo(Callback callback) {
        WritableMap map = Arguments.createMap();
        map.putInt("sdcardSize", (int) DiskUtils.getSdcardSize());
        map.putInt("sdcardAvailableSize", (int) DiskUtils.getSdcardAvailableSize());
        map.putInt("dataSize", (int) DiskUtils.getDataSize());
        map.putInt("dataAvailableSize", (int) DiskUtils.getDataAvailableSize());
        callback.invoke(map);
    }


    @Override
    public void onBatchComplete() {
        Logger.debug("PerformanceTrackerModule", "onBatchComplete");
    }

    @ReactMethod
    public void onBoneWillRender(ReadableMap data) {
        Logger.debug("PerformanceTrackerModule", "onBoneWillRender");
        // The future may already be null if waitBoneReady finished earlier.
        if (null != boneReadyFuture) {
            boneReadyFuture.set(true);
        }

        boneReady.set(true);
        BoneBootStrap boneBootStrap = getBoneBootStrap();
        if (boneBootStrap == null) {
            return;
        }

        // Stored bundles are not cleared after replay, so another onBoneWillRender call emits them
        // again.
        if (null != startBundle) {
            boneBootStrap.emit("loadStart", BundleUtils.toMap(startBundle));
        }

        if (null != endBundle) {
            boneBootStrap.emit("loadEnd", BundleUtils.toMap(endBundle));
        }

    }

    /**
     * Blocks the calling thread for up to 10 seconds until onBoneWillRender runs; a timeout or
     * interrupt is rethrown as is (declared, so the builder can catch it). After success the
     * future is nulled, and later calls return early through boneReady.
     */
    public void waitBoneReady() throws InterruptedException, ExecutionException, TimeoutException {
        // Once readiness is set, calls return at once without touching the future.
        if (boneReady.get()) {
            return;
        }
        try {
            boneReadyFuture.get(10, TimeUnit.SECONDS);
            boneReadyFuture = null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    @ReactMethod
    public void onBoneRenderCompleted(ReadableMap data) {
        Logger.debug("PerformanceTrackerModule", "onBoneRenderCompleted");
        // Marks the end step of the bone stage in StepTracer, then calls RenderTracker for the
        // same stage.
        StepTracer.bone().mark("end");
        RenderTracker.bone();
    }

    @ReactMethod
    public void onBizRenderCompleted(ReadableMap data) {
        Logger.debug("PerformanceTrackerModule", "onBizRenderCompleted");
        // Same as onBoneRenderCompleted, but for the biz stage.
        StepTracer.biz().mark("end");
        RenderTracker.biz();
    }

    public void onLoadStart(Bundle bundle) {
        // Before readiness only the latest bundle is kept for replay, e.g. two starts leave just
        // the second.
        if (!boneReady.get()) {
            startBundle = bundle;
            return;
        }
        BoneBootStrap boneBootStrap = getBoneBootStrap();
        if (boneBootStrap == null) {
            return;
        }
        boneBootStrap.emit("loadStart", BundleUtils.toMap(bundle));
    }

    public void onLoadEnd(Bundle bundle) {
        // Same deferral as onLoadStart, using the end slot.
        if (!boneReady.get()) {
            endBundle = bundle;
            return;
        }
        BoneBootStrap boneBootStrap = getBoneBootStrap();
        if (boneBootStrap == null) {
            return;
        }
        boneBootStrap.emit("loadEnd", BundleUtils.toMap(bundle));
    }

    public void onReused(Bundle bundle) {
        // Reuse events before readiness are discarded, not stored for replay.
        if (!boneReady.get()) {
            return;
        }
        BoneBootStrap boneBootStrap = getBoneBootStrap();
        if (boneBootStrap == null) {
            return;
        }
        boneBootStrap.emit("loadReused", BundleUtils.toMap(bundle));
    }

    /**
     * Returns null when there is no context or no catalyst instance, and each caller then skips
     * the emit.
     */
    BoneBootStrap getBoneBootStrap() {
        ReactContext reactContext = getReactApplicationContext();
        if (reactContext == null) {
            return null;
        }
        CatalystInstance instance = reactContext.getCatalystInstance();
        if (instance == null) {
            return null;
        }
        return instance.getJSModule(BoneBootStrap.class);
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
