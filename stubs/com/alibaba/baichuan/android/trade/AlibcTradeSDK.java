// Stand-in for the Baichuan trade SDK (not served): keeps the environment; initialisation is reported as failed, as no trade service is reachable.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    public static void setEnvironment(AlibcContext.Environment environment) {
        AlibcContext.environment = environment;
    }

    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(-1, "Baichuan trade service not available");
            }
        });
    }
}
