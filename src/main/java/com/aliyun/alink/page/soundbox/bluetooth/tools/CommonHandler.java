/*
 * Delivers each message posted to it, on the thread of the given Looper, to a MessageHandler
 * callback, so an owner can handle messages through an interface instead of its own Handler
 * subclass.
 */
package com.aliyun.alink.page.soundbox.bluetooth.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that hands every message on to its MessageHandler.
 */
public class CommonHandler extends Handler {

    public interface MessageHandler {
        void handleMessage(Message msg);
    }

    private final MessageHandler mMessageHandler;

    public CommonHandler(Looper looper, MessageHandler messageHandler) {
        super(looper);
        mMessageHandler = messageHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        mMessageHandler.handleMessage(msg);
    }
}
