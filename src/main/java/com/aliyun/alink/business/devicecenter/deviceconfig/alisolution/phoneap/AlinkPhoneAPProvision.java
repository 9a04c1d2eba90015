/*
 * Drives provisioning through the phone's own hotspot. setupWifiAP turns the hotspot on, or
 * reports it already on, and listens for AP state broadcasts. discoveryDevices, getWiFiList and
 * switchAP run UDP tasks on a shared three-thread executor. Results come back as MSG_* codes
 * through ResultHandler, which runs on the main looper and calls the listener registered for that
 * code. getWiFiList and switchAP each arm a Timer with a 6-second task that a result message
 * cancels. stopDiscovery tears down the discovery state, and stopDeviceUnicast the unicast scanner
 * and its future.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.GetDevicesInfoTask;
import com.aliyun.alink.business.devicecenter.PhoneApUdpExecutor;
import com.aliyun.alink.business.devicecenter.UdpResponseParser;
import com.aliyun.alink.business.devicecenter.SwitchSsidTask;
import com.aliyun.alink.business.devicecenter.RequestTimeoutTask;
import com.aliyun.alink.business.devicecenter.GetWifiListTask;
import com.aliyun.alink.business.devicecenter.SetupTimeoutTask;
import com.aliyun.alink.business.devicecenter.WifiApManager;
import com.aliyun.alink.business.devicecenter.ApBroadcastReceiver;
import com.aliyun.alink.business.devicecenter.base.DCTraceHelper;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 手机热点配网
 *
 */

public class AlinkPhoneAPProvision {

    private WifiApManager wifiApHelper;
    private BroadcastReceiver wifiApReceiver;
    private Context context;

    // for discovery device
    private ScheduledThreadPoolExecutor executor = null;
    private PhoneApUdpExecutor discoveryScanner = null;

    /**
     * Filled from outside through the setters. It is null until then and again after
     * stopDiscovery.
     */
    private HashMap<String, PhoneAPDeviceModel> discoveredDevices;
    private Future<?> scanTaskFuture = null;
    private Future<?> discoveryLoopFuture = null;
    /**
     * Guards against a second discovery; only one may run at a time.
     */
    private boolean discovering = false;

    /**
     * One receive loop on unicastScanner serves both getWiFiList and switchAP. It starts only
     * while this is null and is cleared by stopDeviceUnicast.
     */
    private Future<?> unicastFuture = null;

    // 回调
    private ISetupWifiAPListener setupListener;
    private IDiscoveryListener discoveryListener;
    private IGetWiFiListListener wifiListListener;
    private Timer wifiListTimer;
    private ISwitchAPListenr switchListener;
    private Timer switchTimer;

    // for unicast
    private PhoneApUdpExecutor unicastScanner;

    private ResultHandler handler;

    /**
     * Only MSG_ENABLE is posted within this class. The other codes reach ResultHandler from code
     * that holds the handler returned by getHandler.
     */
    private final int MSG_ENABLE = 1;
    private final int MSG_DISABLE = 2;
    private final int MSG_DISCOVERY = 3;
    private final int MSG_WIFI_LIST = 4;
    private final int MSG_SWITCH_SUCC = 5;
    private final int MSG_SWITCH_FAIL = 6;
    private final int MSG_WIFI_LIST_TIMEOUT = 7;

    public AlinkPhoneAPProvision() {
        // Bound to the main looper, so the object may be built on any thread while listeners still
        // run on the main thread.
        handler = new ResultHandler();
    }

    /**
     * @param context
     * @param listener 设置手机为热点
     */
    public void setupWifiAP(Context context, ISetupWifiAPListener listener) {
        ALog.d("AlinkDC_" + AlinkPhoneAPProvision.class.getSimpleName(), "setupWifiAP()");
        // Saved for registerWifiApReceiver and for the unregister in recoverWiFiConnect, so
        // setupWifiAP must run before those.
        this.context = context;
        this.setupListener = listener;
        // 设置ap
        if (wifiApHelper == null) {
            wifiApHelper = new WifiApManager(context);
        }

        // When the hotspot is already on, no receiver is registered. onEnable still arrives
        // asynchronously, 10 ms later on the main thread.
        if (wifiApHelper.isWifiApEnabled()) {
            handler.postResult(MSG_ENABLE, null);
        } else {
            // 监听wifi ap状态
            registerWifiApReceiver();

            // 设置ssid为aha，密码为12345678
            WifiConfiguration config = wifiApHelper.createWifiApConfig("aha", "12345678", WifiApManager.AP_SECURITY_TYPE);
            // The outcome is learned later through the registered receiver, not from this call.
            wifiApHelper.setWifiApEnabled(config, true);

            DCTraceHelper.getTracker().sendEvent("ALP_phoneApSetupWifiAP", null);
        }
    }

    public boolean isWifiApEnabled() {
        if (wifiApHelper == null) {
            return false;
        } else {
            return wifiApHelper.isWifiApEnabled();
        }
    }

    public void recoverWiFiConnect(Context context) {
        ALog.d("AlinkDC_" + AlinkPhoneAPProvision.class.getSimpleName(), "recoverWiFiConnect()");
        // Unregisters with the context saved by setupWifiAP. The argument is used only to build
        // the manager if none exists yet.
        if (wifiApReceiver != null) {
            this.context.unregisterReceiver(wifiApReceiver);
            wifiApReceiver = null;
        }
        // 恢复原来的wifi
        if (wifiApHelper == null) {
            wifiApHelper = new WifiApManager(context);
        }
        // With the hotspot already off there is nothing to restore, and the recover event is not
        // sent.
        if (!isWifiApEnabled()) {
            return;
        }
        wifiApHelper.restoreWifi();

        DCTraceHelper.getTracker().sendEvent("ALP_phoneApRecoverWiFi", null);
    }

    /**
     * @param listener
     * @brief 搜索设备
     */
    public void discoveryDevices(IDiscoveryListener listener) {
        // 只支持同时监听一个
        if (discovering) {
            // A second call is ignored and its listener is not stored.
            return;
        }

        if (executor == null) {
            // Created by whichever of discovery, Wi-Fi list or switch runs first, and shared by
            // all three; this class never shuts it down.
            executor = new ScheduledThreadPoolExecutor(3);
        }
        discovering = true;
        this.discoveryListener = listener;
        // 生成scanner
        discoveryScanner = new PhoneApUdpExecutor();

        // Two tasks run side by side: a device-info loop and a receive loop on discoveryScanner.
        // Both futures are kept so stopDiscovery can cancel them.
        discoveryLoopFuture = executor.submit(new GetDevicesInfoTask(this));

        scanTaskFuture = executor.submit(new WiFiListTask(this, discoveryScanner));

        DCTraceHelper.getTracker().sendEvent("ALP_phoneApDiscoveryStart", null);
    }

    /**
     * @return
     * @brief 搜索到的设备列表
     */
    public ArrayList<PhoneAPDeviceModel> getDiscoveryDevices() {
        // Gives null, not an empty list, when nothing was found; otherwise a new list of the
        // current values.
        if (discoveredDevices == null || discoveredDevices.size() == 0) {
            return null;
        }
        return new ArrayList<PhoneAPDeviceModel>(discoveredDevices.values());
    }

    /**
     * @brief 停止搜索
     */
    public void stopDiscovery() {
        // Everything inside runs only while discovering, but the stop event below is sent on every
        // call.
        if (discovering) {
            discoveryLoopFuture.cancel(true);
            scanTaskFuture.cancel(true);

            discoveryLoopFuture = null;
            scanTaskFuture = null;

            discovering = false;

            if (discoveredDevices != null) {
                discoveredDevices.clear();
            }
            discoveredDevices = null;


            if (discoveryScanner != null) {
                discoveryScanner.close();
            }
            discoveryScanner = null;
        }

        DCTraceHelper.getTracker().sendEvent("ALP_phoneApDiscoveryStop", null);
    }

    /**
     * @brief 获取设备的wifi列表
     */
    public void getWiFiList(String ip, IGetWiFiListListener listener) {
        wifiListListener = listener;
        // A new timer is created on every call. SetupTimeoutTask is scheduled for 6000 ms (6 s)
        // unless a result cancels it first.
        wifiListTimer = new Timer();
        SetupTimeoutTask timerTask = new SetupTimeoutTask(this);
        wifiListTimer.schedule(timerTask, 1000 * 6);

        // The scanner keeps the first IP. Later calls with another IP reuse it until
        // stopDeviceUnicast clears it.
        if (unicastScanner == null) {
            unicastScanner = new PhoneApUdpExecutor(ip);
        }

        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(3);
        }

        // A new list request is submitted on every call, while the receive loop below is shared.
        executor.submit(new GetWifiListTask(this));

        if (unicastFuture == null) {
            unicastFuture = executor.submit(new WiFiListTask(this, unicastScanner));
        }

        DCTraceHelper.getTracker().sendEvent("ALP_phoneApWifiListStart", null);
    }

    /**
     * @param ip
     * @param ssid
     * @param password
     * @param auth
     * @param listener
     * @brief 发送wifi账号密码，让设备连接指定的ssid
     */
    public void switchAP(String ip, String ssid, final String password, String auth, ISwitchAPListenr listener) {
        this.switchListener = listener;
        this.switchTimer = new Timer();

        RequestTimeoutTask timerTask = new RequestTimeoutTask(this);
        switchTimer.schedule(timerTask, 1000 * 6);

        // Unlike getWiFiList, an empty IP builds no scanner here. WiFiListTask then makes its own
        // default PhoneApUdpExecutor, and the field stays null.
        if (unicastScanner == null && !TextUtils.isEmpty(ip)) {
            unicastScanner = new PhoneApUdpExecutor(ip);
        }

        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(3);
        }

        // 发送消息
        executor.submit(new SwitchSsidTask(this, ssid, password, auth));

        if (unicastFuture == null) {
            unicastFuture = executor.submit(new WiFiListTask(this, unicastScanner));
        }

        // track
        Map<String, String> trackParams = new HashMap<String, String>();
        // Only ssid and auth are tracked; the password is not.
        trackParams.put("ssid", ssid);
        trackParams.put("auth", auth);
        DCTraceHelper.getTracker().sendEvent("ALP_phoneApSwitchWifiStart", trackParams);
    }

    /**
     * Cancels the loop shared by Wi-Fi list and switch requests. Their pending timers are left
     * running.
     */
    public void stopDeviceUnicast() {
        if (unicastFuture != null) {
            unicastFuture.cancel(true);
            unicastFuture = null;
        }

        if (unicastScanner != null) {
            unicastScanner.close();
        }

        unicastScanner = null;

        DCTraceHelper.getTracker().sendEvent("ALP_phoneApstopDeviceUnicast",null);
    }

    /**
     * Same effect as the static setDiscoveredDevices below.
     */
    public void setDiscoveredDevices(HashMap<String, PhoneAPDeviceModel> discoveredDevices) {
        this.discoveredDevices = discoveredDevices;
    }

    public static WifiApManager getWifiApHelper(AlinkPhoneAPProvision p) {
        return p.wifiApHelper;
    }

    public static ResultHandler getHandler(AlinkPhoneAPProvision p) {
        return p.handler;
    }

    public static PhoneApUdpExecutor getDiscoveryScanner(AlinkPhoneAPProvision p) {
        return p.discoveryScanner;
    }

    public static PhoneApUdpExecutor getUnicastScanner(AlinkPhoneAPProvision p) {
        return p.unicastScanner;
    }

    public static HashMap<String, PhoneAPDeviceModel> getDiscoveredDevices(AlinkPhoneAPProvision p) {
        return p.discoveredDevices;
    }

    public static void setDiscoveredDevices(AlinkPhoneAPProvision p, HashMap<String, PhoneAPDeviceModel> devices) {
        p.discoveredDevices = devices;
    }

    private void registerWifiApReceiver() {
        // Registers at most once. recoverWiFiConnect nulls the field, so a later setup registers
        // again.
        if (wifiApReceiver == null) {
            wifiApReceiver = new ApBroadcastReceiver(this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            context.registerReceiver(wifiApReceiver, intentFilter);
        }
    }

    public class ResultHandler extends Handler {

        public ResultHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // postResult always wraps the payload, so a null payload still passes this check as a
            // MessageResult with a null value.
            if (msg == null || msg.obj == null || !(msg.obj instanceof MessageResult)) {
                return;
            }

            MessageResult result = (MessageResult) msg.obj;

            switch (msg.what) {
                case MSG_ENABLE:
                    if (setupListener != null) {
                        setupListener.onEnable();
                    }
                    break;

                case MSG_DISABLE:
                    if (setupListener != null) {
                        setupListener.onFail();
                    }
                    break;

                case MSG_DISCOVERY:
                    ALog.d("AlinkDC_AlinkPhoneAPProvision", "handleMessage(),MSG_DISCOVERY callback");
                    if (discoveryListener != null && result != null) {
                        discoveryListener.onFound((PhoneAPDeviceModel) result.value);
                    }
                    break;

                case MSG_WIFI_LIST_TIMEOUT:
                    // Clearing the listener and timer means a late MSG_WIFI_LIST finds no listener
                    // to call.
                    if (wifiListListener != null) {
                        wifiListListener.onTimeOut();
                        wifiListListener = null;
                        wifiListTimer = null;
                    }
                    break;

                case MSG_WIFI_LIST:
                    // The listener stays set after a result, so further lists keep reaching it.
                    // Only the timer is cancelled.
                    if (wifiListListener != null && result != null) {
                        wifiListListener.onResult((List<WiFiModel>) result.value);
                    }

                    if (wifiListTimer != null) {
                        wifiListTimer.cancel();
                        wifiListTimer = null;
                    }
                    break;

                case MSG_SWITCH_SUCC:
                    // Success and failure both clear the listener, making each switch request
                    // one-shot.
                    if (switchListener != null) {
                        switchListener.onSucc();
                        switchListener = null;
                    }

                    if (switchTimer != null) {
                        switchTimer.cancel();
                        switchTimer = null;
                    }
                    break;

                case MSG_SWITCH_FAIL:
                    if (switchListener != null && result != null) {
                        switchListener.onFail((String) result.value);
                        switchListener = null;
                    }

                    if (switchTimer != null) {
                        switchTimer.cancel();
                        switchTimer = null;
                    }
                    break;
            }

        }

        /**
         * obtainMessage reuses a pooled Message. The 10 ms delay makes delivery asynchronous even
         * when posted from the main thread.
         */
        public void postResult(int event, Object result) {
            Message msg = obtainMessage();
            msg.what = event;
            msg.obj = new MessageResult(result);

            sendMessageDelayed(msg, 10);
        }

        public class MessageResult {
            public Object value;

            public MessageResult(Object value) {
                this.value = value;
            }
        }
    }

    public static interface ISetupWifiAPListener {
        void onEnable();

        void onFail();
    }

    public static interface IDiscoveryListener {
        void onFound(PhoneAPDeviceModel device);
    }

    public static interface IGetWiFiListListener {
        void onResult(List<WiFiModel> data);

        void onTimeOut();
    }

    public static interface ISwitchAPListenr {
        void onFail(String reason);

        void onSucc();
    }

    /**
     * Passes its scanner's received data to a UdpResponseParser built on this task. counter and
     * wifiList are per-task state exposed through the static accessors.
     */
    public static class WiFiListTask implements Runnable {

        private PhoneApUdpExecutor scanner;
        private int counter = 0;
        private List<WiFiModel> wifiList = null;
        /** The provision this task reports to (UdpResponseParser reads it by this name). */
        public final AlinkPhoneAPProvision this$0;

        public static int getCounter(WiFiListTask t) {
            return t.counter;
        }

        public static void setCounter(WiFiListTask t, int counter) {
            t.counter = counter;
        }

        public static PhoneApUdpExecutor getScanner(WiFiListTask t) {
            return t.scanner;
        }

        public static List<WiFiModel> getWifiList(WiFiListTask t) {
            return t.wifiList;
        }

        public static void setWifiList(WiFiListTask t, List<WiFiModel> list) {
            t.wifiList = list;
        }

        public WiFiListTask(AlinkPhoneAPProvision owner, PhoneApUdpExecutor scanner) {
            this.this$0 = owner;
            this.scanner = scanner;
            // A null scanner falls back to a default PhoneApUdpExecutor, so run() always has a scanner
            // to start.
            if (this.scanner == null) {
                this.scanner = new PhoneApUdpExecutor();
            }
        }

        @Override
        public void run() {
            // Always true, because the constructor replaces a null scanner.
            if (this.scanner != null) {
                this.scanner.recvData(new UdpResponseParser(this));
            }
        }
    }
}
