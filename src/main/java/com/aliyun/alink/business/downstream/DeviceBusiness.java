/*
 * Filters downstream messages for one consumer. The constructor registers the instance with the
 * DeviceBusinessHelper singleton, and destroy unregisters it. DownstreamListenerProxy.onDownstream
 * is the entry point for each message. A message passes when a listener is set, no stop reason is
 * raised, it names a watched uuid or none at all, and the listener's filter accepts its method.
 * The watch set, listener and stop bits are guarded by the instance lock.
 */
package com.aliyun.alink.business.downstream;

import com.aliyun.alink.linksdk.DeviceBusinessHelper;
import com.aliyun.alink.linksdk.DownstreamMessage;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches a set of devices: downstream messages about them (or about no device in particular)
 * whose method passes the listener's filter reach the listener while watching is not stopped.
 */
public class DeviceBusiness {
    private final Set<String> watched = new HashSet<>();
    private IOnPushListener downstreamListener;
    private boolean listenerOnUiThread;
    /** Bits of the reasons watching is stopped for; 0 means watching. */
    private int stopReasons;
    private final DownstreamListenerProxy downstreamListenerProxy = new DownstreamListenerProxy();
    private DeviceListListenerProxy deviceListListenerProxy;

    public interface DeviceListListenerProxy {
        void onDeviceListChanged(List<DeviceData> deviceList);
    }

    public DeviceBusiness() {
        DeviceBusinessHelper.getInstance().addBusiness(this);
    }

    /**
     * @param uiThread deliver the messages on the main thread
     */
    public synchronized void setDownstreamListener(IOnPushListener listener, boolean uiThread) {
        this.downstreamListener = listener;
        this.listenerOnUiThread = uiThread;
    }

    public synchronized void watch(List<String> uuids) {
        // A set, so watching a uuid twice keeps one entry and one unwatch removes it.
        watched.addAll(uuids);
    }

    public synchronized void unwatch(List<String> uuids) {
        watched.removeAll(uuids);
    }

    public synchronized void unwatchAll() {
        watched.clear();
    }

    public synchronized boolean isWatched(String uuid) {
        return watched.contains(uuid);
    }

    public synchronized void startWatching(int reason) {
        // Clears only the given bits. After stopWatching(1), stopWatching(2) and startWatching(1),
        // stopReasons is 2 and messages are still dropped.
        stopReasons &= ~reason;
    }

    public synchronized void stopWatching(int reason) {
        stopReasons |= reason;
    }

    public void destroy() {
        // Unregisters before clearing, outside the lock. A message whose listener was already read
        // may still be delivered once after destroy.
        DeviceBusinessHelper.getInstance().removeBusiness(this);
        synchronized (this) {
            downstreamListener = null;
            watched.clear();
        }
    }

    public DownstreamListenerProxy getDownstreamListenerProxy() {
        return downstreamListenerProxy;
    }

    public DeviceListListenerProxy getDeviceListListenerProxy() {
        return deviceListListenerProxy;
    }

    public class DownstreamListenerProxy {
        public void onDownstream(final DownstreamMessage message) {
            final IOnPushListener listener;
            boolean uiThread;
            synchronized (DeviceBusiness.this) {
                listener = downstreamListener;
                uiThread = listenerOnUiThread;
                // concernsWatched reads the HashSet, so it is checked inside the lock together
                // with the listener and the stop bits.
                if (listener == null || stopReasons != 0 || !concernsWatched(message)) {
                    return;
                }
            }
            // filter and onCommand run outside the lock, so a slow listener does not hold up
            // watch, unwatch or other messages.
            if (!listener.filter(message.method)) {
                return;
            }
            if (uiThread) {
                // The listener captured above is used even if it is replaced, or destroy runs,
                // before the main thread gets to it.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCommand(message.raw);
                    }
                });
            } else {
                listener.onCommand(message.raw);
            }
        }

        private boolean concernsWatched(DownstreamMessage message) {
            // A message that names no devices goes to every instance with a listener. An empty
            // list matches none.
            if (message.uuids == null) {
                return true;
            }
            for (String uuid : message.uuids) {
                if (watched.contains(uuid)) {
                    return true;
                }
            }
            return false;
        }
    }
}
