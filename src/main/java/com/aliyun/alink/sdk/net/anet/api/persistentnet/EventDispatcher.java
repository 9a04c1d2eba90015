/*
 * A single process-wide instance that passes persistent-channel messages on to push listeners.
 * BroadcastMessage drops every code except 3. It copies the listener list under its lock, then
 * calls each listener whose filter accepts the message, either on the caller's thread or posted to
 * the main thread. Registering a listener again replaces its earlier entry.
 */
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the events of the persistent channel on. Codes: 2 disconnected, 3 downstream command,
 * 4 login needed, 5 session effective, 6 session invalid. Only downstream commands have listeners.
 */
public class EventDispatcher {
    private static final String TAG = "EventDispatcher";
    private static final EventDispatcher instance = new EventDispatcher();

    private final List<PushListenerHolder> pushListeners = new ArrayList<>();

    public static EventDispatcher getInstance() {
        return instance;
    }

    /**
     * @param uiThread deliver the commands to this listener on the main thread
     */
    public void registerOnPushListener(IOnPushListener listener, boolean uiThread) {
        if (listener == null) {
            return;
        }
        synchronized (pushListeners) {
            // Removing first keeps one entry per listener, so registering again changes its thread
            // choice and moves it to the end.
            unregisterOnPushListener(listener);
            pushListeners.add(new PushListenerHolder(listener, uiThread));
        }
    }

    public void unregisterOnPushListener(IOnPushListener listener) {
        synchronized (pushListeners) {
            // Walks backwards so a removal does not skip the element that shifts into its slot.
            // Matching is by identity.
            for (int i = pushListeners.size() - 1; i >= 0; i--) {
                if (pushListeners.get(i).listener == listener) {
                    pushListeners.remove(i);
                }
            }
        }
    }

    public void BroadcastMessage(int code, final String message) {
        ALog.d(TAG, "BroadcastMessage(): code=" + code);
        if (code != 3) {
            return;
        }
        List<PushListenerHolder> copy;
        synchronized (pushListeners) {
            // Listeners are called on this copy, outside the lock, so onCommand may register or
            // unregister listeners without a ConcurrentModificationException.
            copy = new ArrayList<>(pushListeners);
        }
        for (final PushListenerHolder holder : copy) {
            // filter always runs on the caller's thread, even for main-thread listeners.
            if (!holder.listener.filter(message)) {
                continue;
            }
            if (holder.uiThread) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.listener.onCommand(message);
                    }
                });
            } else {
                holder.listener.onCommand(message);
            }
        }
    }

    private static class PushListenerHolder {
        final IOnPushListener listener;
        final boolean uiThread;

        PushListenerHolder(IOnPushListener listener, boolean uiThread) {
            this.listener = listener;
            this.uiThread = uiThread;
        }
    }
}
