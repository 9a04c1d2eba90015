/*
 * Runs ReactInstanceWrapper builds in the background for preloading and reports each outcome on
 * the main thread. preload queues a BuildTask on a single-thread executor. The task configures a
 * Builder from the global config and the preload configuration, then runs the blocking build. It
 * then sends a message to a main-looper Handler whose callback is a PreloadMessageHandler.
 */
package com.aliyun.alink.sdk.alirn;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.preload.PreloadConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReactInstanceWrapperFactory {


    Application application;
    PreloadConfiguration preloadConfig;
    ThreadPoolExecutor executor;
    Handler handler;
    ReactInstanceWrapperListener listener;


    /**
     * Set and cleared inside BuildTask.run. A task still waiting in the queue does not count as
     * building, so another preload call can queue a second build.
     */
    AtomicBoolean building = new AtomicBoolean(false);
    Handler.Callback handlerCallback = new PreloadMessageHandler(this);


    /**
     * With a null application or config the constructor returns before creating the executor and
     * handler, and preload then does nothing. Otherwise builds run one at a time on a single
     * worker thread with a queue of ten.
     */
    public ReactInstanceWrapperFactory(Application application, PreloadConfiguration preloadConfig) {
        if (null == application)
            return;


        if (null == preloadConfig)
            return;

        this.application = application;
        this.preloadConfig = preloadConfig;


        //1 create executor
        executor = new ThreadPoolExecutor(
                1,
                1,
                5000,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(10));


        // Messages are handled on the main thread by handlerCallback.
        handler = new Handler(Looper.getMainLooper(), handlerCallback);
    }


    /**
     * A null listener is ignored and the previous one is kept.
     */
    public void setListener(ReactInstanceWrapperListener listener) {

        if (null == listener)
            return;

        this.listener = listener;
    }


    public boolean isBuilding() {
        return building.get();
    }


    public void preload() {
        if (null == application || null == preloadConfig)
            return;


        if (isBuilding()) {
            return;
        }


        Logger.info("ReactInstanceWrapperFactory", "trigger build");
        executor.execute(new BuildTask());
    }


    class BuildTask implements Runnable {
        @Override
        public void run() {
            ReactInstanceWrapper.Builder b = ReactInstanceWrapper.builder()
                    .setApplication(application)
                    .setBizPackageHolder(RNGlobalConfig.getBizPackageHolder())
                    .setCacheHolder(RNGlobalConfig.getCacheHolder())
                    .setBundleName(preloadConfig.getBundleUrl())
                    .setModuleName(preloadConfig.getModuleName())
                    .setPreRenderEnabled(preloadConfig.isPreRenderEnable())
                    .setLaunchOptionsFactory(RNGlobalConfig.getLaunchOptionsFactory());

            building.set(true);
            ReactInstanceWrapper wrapper = b.build();
            building.set(false);
            if (null == wrapper) {
                // The failure message carries errorCode as arg1 and a map of the Builder's
                // errorMessage and exception as obj; on success the wrapper is sent as obj.
                int errorCode = b.errorCode;
                String msg = b.errorMessage;
                Exception exception = b.exception;
                Map<String, Object> error = new HashMap<String, Object>(2);
                error.put("message", msg);
                error.put("exception", exception);

                // what 0: build failed
                Message message = handler.obtainMessage(0, errorCode, 0, error);
                message.sendToTarget();

                return;
            }


            // what 1: build succeeded
            Message message = handler.obtainMessage(1, wrapper);
            message.sendToTarget();
        }
    }
}
