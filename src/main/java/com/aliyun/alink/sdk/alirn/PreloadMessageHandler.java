/*
 * Turns the factory's messages into listener calls. A message with what 1 carries a built
 * ReactInstanceWrapper in obj, and one with what 0 carries an error code in arg1 and a map with
 * message and exception in obj.
 */
package com.aliyun.alink.sdk.alirn;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

/** Hands the factory's build results to its listener on the main thread. */
public class PreloadMessageHandler implements Handler.Callback {

    final ReactInstanceWrapperFactory factory;

    public PreloadMessageHandler(ReactInstanceWrapperFactory factory) {
        this.factory = factory;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            factory.listener.onReady((ReactInstanceWrapper) msg.obj);
        } else if (msg.what == 0) {
            Map<?, ?> error = (Map<?, ?>) msg.obj;
            factory.listener.onError(msg.arg1, (String) error.get("message"), (Exception) error.get("exception"));
        }
        return true;
    }
}
