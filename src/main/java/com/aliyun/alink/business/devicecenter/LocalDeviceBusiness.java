/*
 * Keeps one shared registry of LAN devices found over mDNS and tells registered listeners about
 * them. restartDiscovery stores a Context and queues a task on a six-thread pool that stops, or
 * first creates, an MdnsDiscoveryExecutor and starts it. Resolved services come back to
 * ServiceResolvedHandler. Version 1.0 info records become devices at once. Version 1.1 devices
 * need both an info record and an auth record, matched by service name in pendingDevices, before
 * they reach devicesByMac. Each listener is called either directly on the resolving thread or
 * through NotifyHandler on the main looper.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class LocalDeviceBusiness {
    private static LocalDeviceBusiness instance = null;
    private Context context = null;
    private MdnsDiscoveryExecutor mdns = null;
    private ServiceResolvedHandler resolveListener = null;
    /**
     * Complete devices keyed by MAC address; a later record with the same MAC replaces the earlier
     * entry.
     */
    private ArrayMap<String, DeviceInfo> devicesByMac = null;
    /**
     * Version 1.1 devices with only one of their two records so far, keyed by mDNS service name.
     * Entries from the info record carry MAC, model and name; entries from the auth record carry
     * only online, ip and port.
     */
    private ArrayMap<String, DeviceInfo> pendingDevices = null;
    private ScheduledThreadPoolExecutor executor = null;
    private boolean discovering = false;
    /**
     * Maps each change listener to whether it must be called on the main thread; stays null until
     * the first addListener call.
     */
    private HashMap<DeviceChangeListener, Boolean> listeners = null;
    private HashMap<DeviceFoundListener, Boolean> apSetupListeners = null;
    private NotifyHandler handler = null;
    private boolean needsReset = false;
    private boolean restarting = false;

    public static LocalDeviceBusiness getInstance() {
        if (instance == null) {
            instance = new LocalDeviceBusiness();
            instance.init();
        }
        return instance;
    }

    /**
     * Builds fresh device maps, the discovery pool with six core threads and the main-thread
     * handler. listeners and mdns are not touched, so registrations and a running discovery
     * outlive a reset.
     */
    private void init() {
        ALog.d("AlinkDCLocalDeviceBusiness", "init()");
        resolveListener = new ServiceResolvedHandler();
        devicesByMac = new ArrayMap<>();
        executor = new ScheduledThreadPoolExecutor(6);
        handler = new NotifyHandler();
        pendingDevices = new ArrayMap<>();
        needsReset = false;
    }

    public void restartDiscovery(Context context) {
        ALog.d("AlinkDCLocalDeviceBusiness", "restartDiscovery");
        // init replaces the maps, executor and handler, so any devices already held are dropped.
        if (needsReset) {
            init();
        }
        // Set before the task is queued, because RestartDiscoveryTask reads it when it first
        // creates the mDNS executor.
        this.context = context;
        if (executor != null) {
            // Discovery is stopped and started on the pool, so this method returns before mDNS is
            // running.
            executor.execute(new RestartDiscoveryTask());
        }
    }

    public DeviceInfo getDevice(String mac) {
        // Returns null for a null or empty MAC, for an empty registry, or when no complete device
        // has that MAC; devices still in pendingDevices are never returned.
        DeviceInfo result = null;
        if (!TextUtils.isEmpty(mac)) {
            if (devicesByMac != null && devicesByMac.size() != 0) {
                result = devicesByMac.get(mac);
            }
        }
        return result;
    }

    public void clearDevices() {
        if (devicesByMac != null) {
            devicesByMac.clear();
        }
        if (pendingDevices != null) {
            pendingDevices.clear();
        }
    }

    public void addListener(DeviceChangeListener listener, boolean uiThread) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        // The map holds one entry per listener, so adding the same listener again only changes its
        // thread choice.
        listeners.put(listener, uiThread);
    }

    public void removeListener(DeviceChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Message code 1 means found (onDeviceFound) and 2 means ready for auth (onDeviceReadyForAuth).
     * Direct callbacks swallow listener exceptions, so one failing listener does not stop the rest.
     */
    private void notifyListeners(int msg, DeviceInfo device) {
        boolean uiThread;
        if (listeners == null || listeners.size() == 0) {
            return;
        }

        ALog.d("AlinkDCLocalDeviceBusiness", "notifyListners(),device=" + device.toString());
        for (DeviceChangeListener listener : listeners.keySet()) {
            // Each value was stored from a primitive boolean in addListener, so it is never null
            // here.
            uiThread = listeners.get(listener);
            if (uiThread) {
                // Queued for the main looper about 10 ms later, so these listeners run after this
                // method has returned.
                handler.dispatch(msg, listener, device);
            } else {
                try {
                    switch (msg) {
                        case 1: {
                            listener.onDeviceFound(device);
                            break;
                        }
                        case 2: {
                            listener.onDeviceReadyForAuth(device);
                            break;
                        }
                    }
                } catch (Exception e) {
                    ALog.d("AlinkDCLocalDeviceBusiness", "notifyListners(),notify error,msg=" + msg);
                }
            }
        }
    }

    class ServiceResolvedHandler implements ServiceResolveListener {
        private ServiceResolvedHandler() {
        }

        /**
         * Records without a TXT map or a version are ignored, and the three service types are
         * distinct, so at most one branch below acts on a record. Example for a 1.1 device named
         * dev1: if its auth record comes first, a placeholder with online, ip and port waits in
         * pendingDevices. When the info record arrives, a new device takes MAC, uuid, model and
         * name from TXT plus the placeholder's ip and port, moves into devicesByMac and is
         * reported with code 2. In the other order, the pending info device itself is completed.
         */
        @Override
        public void onServiceResolved(String type, String name, String hostAddress, int port, Map txtRecord) {
            ALog.d("AlinkDCLocalDeviceBusiness", "serviceResolved()");
            DeviceInfo device;
            if (txtRecord == null) {
                return;
            }
            String ver = (String) txtRecord.get("version");
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(ver)) {
                return;
            }
            if (type.equals("_alinkdevice-info._tcp.local.") && ("1.0".equals(ver) || "1.1".equals(ver))) {
                ALog.d("AlinkDCLocalDeviceBusiness", "serviceResolved(),discover 1.0 or 1.1 device");
                //notify device found
                device = new DeviceInfo();
                device.mac = (String) txtRecord.get("macAddr");
                device.uuid = (String) txtRecord.get("sn");
                device.model = (String) txtRecord.get("model");
                device.name = (String) txtRecord.get("devName");
                device.version = ver;
                device.localName = name;
                // Version 1.0 has no auth record to wait for, so the device is stored and reported
                // as found at once, with no ip or port set here.
                if ("1.0".equals(ver)) {
                    devicesByMac.put(device.mac, device);
                    notifyListeners(1, device);
                } else if ("1.1".equals(ver)) {
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    // An online placeholder under the same name means the auth half is already
                    // here; otherwise this device waits, replacing any earlier pending entry for
                    // that name.
                    if (pendingDevices.keySet().contains(name) && pendingDevices.get(name).online) {
                        device.online = true;
                        device.ip = pendingDevices.get(name).ip;
                        device.port = pendingDevices.get(name).port;
                        devicesByMac.put(device.mac, device);
                        pendingDevices.remove(name);
                        // The merged 1.1 device is reported with code 2, which reaches
                        // onDeviceReadyForAuth.
                        notifyListeners(2, device);
                    } else {
                        pendingDevices.put(name, device);
                    }
                }
            }
            if (type.equals("_alinkdevice-auth._udp.local.") && "1.1".equals(ver)) {
                ALog.d("AlinkDCLocalDeviceBusiness", "serviceResolved(),auth device,ver1.1");
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                // A pending entry with a non-empty MAC is taken as the info half and completed in
                // place with this address and port.
                if (pendingDevices.keySet().contains(name) && !TextUtils.isEmpty(pendingDevices.get(name).mac)) {
                    ALog.d("AlinkDCLocalDeviceBusiness", "serviceResolved(),authedWaitDevices 中发现设备");
                    device = pendingDevices.get(name);
                    device.online = true;
                    device.ip = hostAddress;
                    device.port = port;
                    devicesByMac.put(device.mac, device);
                    pendingDevices.remove(name);
                    notifyListeners(2, device);
                } else {
                    // Without an info half, a placeholder holding only the address is stored; a
                    // second auth record for the same name replaces it.
                    device = new DeviceInfo();
                    device.online = true;
                    device.ip = hostAddress;
                    device.port = port;
                    pendingDevices.put(name, device);
                }
            }

            if (type.equals("_alinkdevice-apsetup._udp.local.") && "1.0".equals(ver)) {
                //discover ap setup devices
                ALog.d("AlinkDCLocalDeviceBusiness", "serviceResolved(),ap setup device ");
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                if (apSetupListeners == null || apSetupListeners.size() == 0) {
                    return;
                }
                // AP-setup devices are reported with message code 3 and are stored in neither map.
                device = new DeviceInfo();
                device.ip = hostAddress;
                device.port = port;
                device.localName = name;
                device.version = ver;
                for (DeviceFoundListener listener : apSetupListeners.keySet()) {
                    boolean uiThread = listeners.get(listener);
                    if (uiThread) {
                        handler.dispatch(3, listener, device);
                    } else {
                        try {
                            listener.onDeviceFound(device);
                        } catch (Exception e) {
                            ALog.d("AlinkDCLocalDeviceBusiness", "serviceResolved(),notify error,e=" + e.toString());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    class RestartDiscoveryTask implements Runnable {
        private RestartDiscoveryTask() {
        }

        @Override
        public void run() {
            ALog.d("AlinkDCLocalDeviceBusiness", "MDNSRestartDiscoveryTask,run");
            restarting = true;
            // An existing executor is stopped and then started again below, which builds a new
            // JmDNS instance. The first run instead creates it from the stored context and routes
            // its results to resolveListener.
            if (mdns != null) {
                ALog.d("AlinkDCLocalDeviceBusiness", "MDNSRestartDiscoveryTask,stop");
                mdns.stop();
            } else {
                ALog.d("AlinkDCLocalDeviceBusiness", "MDNSRestartDiscoveryTask,mdn new");
                mdns = new MdnsDiscoveryExecutor(context);
                mdns.setResolveListener(resolveListener);
            }
            ALog.d("AlinkDCLocalDeviceBusiness", "MDNSRestartDiscoveryTask,restart");
            mdns.start();
        }
    }

    /**
     * Bound to the main looper, so handleMessage and every listener call sent through dispatch run
     * on the UI thread. Code 3 goes to DeviceFoundListener.onDeviceFound, 2 to
     * onDeviceReadyForAuth and 1 to DeviceChangeListener.onDeviceFound. A message whose target is
     * not of the matching type is dropped.
     */
    static class NotifyHandler extends Handler {
        public NotifyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.obj == null || !(msg.obj instanceof DispatchMessage)) {
                return;
            }
            DispatchMessage dMsg = (DispatchMessage) msg.obj;
            switch (msg.what) {
                case 3: {
                    if (dMsg.target instanceof DeviceFoundListener) {
                        ((DeviceFoundListener) dMsg.target).onDeviceFound((DeviceInfo) dMsg.payload);
                    }
                    break;
                }
                case 2: {
                    if (dMsg.target instanceof DeviceChangeListener) {
                        ((DeviceChangeListener) dMsg.target).onDeviceReadyForAuth((DeviceInfo) dMsg.payload);
                    }
                    break;
                }
                case 1: {
                    if (dMsg.target instanceof DeviceChangeListener) {
                        ((DeviceChangeListener) dMsg.target).onDeviceFound((DeviceInfo) dMsg.payload);
                    }
                    break;
                }
            }
        }

        public static class DispatchMessage {
            public Object target;
            public Object payload;

            public DispatchMessage(Object t, Object p) {
                target = t;
                payload = p;
            }
        }

        /**
         * Takes a pooled Message and delivers it after a 10 ms delay rather than at once.
         */
        public void dispatch(int msg, Object target, DeviceInfo device) {
            Message msgObj = this.obtainMessage();
            msgObj.what = msg;
            msgObj.obj = new DispatchMessage(target, device);
            this.sendMessageDelayed(msgObj, 10);
        }
    }
}
