package com.aliyun.alink.linksdk.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadTools {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void runOnUiThread(Runnable task) {
        // On the main thread the task runs at once, so it has finished before this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * @param uiThread true posts the task to the main thread, false runs it on a worker thread
     */
    public static void submitTask(Runnable task, boolean uiThread) {
        if (uiThread) {
            // This posts even from the main thread, so the task runs after the current message,
            // never inline.
            mainHandler.post(task);
        } else {
            pool.execute(task);
        }
    }
}
