/*
 * Bridges phone-hotspot device provisioning to JavaScript. Each exported method creates one shared
 * AlinkPhoneAPProvision on first use, starts an operation on it and answers the callback with
 * {"result":"success"} at once, before that operation finishes. Outcomes arrive later through the
 * inner listener classes, which build JSON and push it through emitEvent as a bridge event tagged
 * with a method name such as discoverDevicesResult. Discovery events carry a host for each device,
 * the same key that searchWifiList and switchToAccessPoint read from their params. The provision,
 * the WiFi-list listener and the discovered-device list are kept across calls.
 */
package com.aliyun.alink.sdk.bone.plugins.deviceconfig;

import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.PhoneAPDeviceModel;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.WiFiModel;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;
import com.aliyun.alink.utils.ALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoneDeviceHotspotConfigure extends BaseBonePlugin {
    public final static String API_NAME = "BoneDeviceHotspotConfigure";
    /**
     * Created by whichever exported method first needs it and then reused, so the listeners and
     * every later operation act on this one instance.
     */
    private AlinkPhoneAPProvision provision = null;
    /**
     * Created once and then reused by every searchWifiList call.
     */
    private WifiListCallback wifiListCallback = null;
    /**
     * Snapshot of the provision's discovered devices, rebuilt in full on each onFound.
     */
    private ArrayList<PhoneAPDeviceModel> discoveredDevices = null;

    /**
     * Replies success unconditionally; no hotspot capability is checked here.
     */
    @MethodExported
    public void isSupportedHotspot(final BoneCallback callback) {
        replySuccess(callback);
    }

    /**
     * 自动配置手机热点
     */
    @MethodExported
    public void autoSetupHotspot(final BoneCallback callback) {
        if (provision == null) {
            provision = new AlinkPhoneAPProvision();
        }

        // The success reply below only means the request was issued; whether the hotspot came up
        // is reported later as an autoSetupHotspotResult event whose inner result is success or
        // failure.
        provision.setupWifiAP(context, new SetupApCallback());
        replySuccess(callback);
    }


    /**
     * 断开热点，恢复WiFi连接
     */
    @MethodExported
    public void closeHotspot(final BoneCallback callback) {
        if (provision == null) {
            provision = new AlinkPhoneAPProvision();
        }

        // No listener is passed, so the immediate success reply is the only answer this call
        // produces.
        provision.recoverWiFiConnect(context);
        replySuccess(callback);
    }

    /**
     * 发现热点设备
     */
    @MethodExported
    public void discoverDevices(final BoneCallback callback) {
        if (provision == null) {
            provision = new AlinkPhoneAPProvision();
        }
        // Each call passes a new DiscoveryCallback; found devices are reported as
        // discoverDevicesResult events.
        provision.discoveryDevices(new DiscoveryCallback());
        replySuccess(callback);
    }

    /**
     * 停止发现热点设备
     */
    @MethodExported
    public void stopDiscoverDevices(final BoneCallback callback) {
        if (provision == null) {
            provision = new AlinkPhoneAPProvision();
        }
        provision.stopDiscovery();
        replySuccess(callback);
    }

    /**
     * 连接到热点后，获取热点设备周围的wifi信息
     */
    @MethodExported
    public void searchWifiList(final JSONObject params, final BoneCallback callback) {
        ALog.d(API_NAME, "searchWifiList(), call");
        // A null params, an empty host or a JSON error each end the call after a log line, without
        // any reply to callback.
        if (params == null) {
            ALog.d(API_NAME, "searchWifiList(), params json is empty");
            return;
        }
        try {
            // getString throws when the key is missing, which lands in the catch below, so params
            // {} is only logged: no search starts and no reply is sent.
            String host = params.getString("host");
            if (TextUtils.isEmpty(host)) {
                ALog.d(API_NAME, "searchWifiList(), host is empty");
                return;
            }
            if (provision == null) {
                provision = new AlinkPhoneAPProvision();
            }
            if (wifiListCallback == null) {
                wifiListCallback = new WifiListCallback();
            }
            // Results come back as searchWifiListResult events, holding either a wifiList or a
            // TIMEOUT error.
            provision.getWiFiList(host, wifiListCallback);
            replySuccess(callback);
        } catch (Exception e) {
            ALog.d(API_NAME, "searchWifiList(), err = " + e.toString());
        }
    }

    /**
     * 停止searchWifiList 动作
     */
    @MethodExported
    public void stopSearchWifiList(final BoneCallback callback) {
        if (provision == null) {
            provision = new AlinkPhoneAPProvision();
        }
        provision.stopDeviceUnicast();
        replySuccess(callback);
    }

    /**
     * 连接到热点后 发送ssid和password给热点设备
     */
    @MethodExported
    public void switchToAccessPoint(final JSONObject params,
                                    final JSONObject wifi,
                                    final BoneCallback callback) {
        ALog.d(API_NAME, "switchToAccessPoint(), call");
        if (params == null || wifi == null) {
            ALog.d(API_NAME, "switchToAccessPoint(), parmas is empty");
            return;
        }
        try {
            String host = params.getString("host");
            // All four fields are read with getString before any check, so a missing security or
            // password key throws and ends the call with only a log line; for example, wifi
            // {"ssid":"home"} with no password never reaches switchAP.
            String security = params.getString("security");

            String ssid = wifi.getString("ssid");
            String passwd = wifi.getString("password");

            // Only host and ssid must be non-empty; an empty password or security string is passed
            // through unchanged.
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ssid)) {
                ALog.d(API_NAME, "switchToAccessPoint(), host or ssid is empty");
                return;
            }
            ALog.d(API_NAME, "swithchToAccessPoint(), host = " + host + " ,security = " + security + " ,ssid=" + ssid);
            if (provision == null) {
                provision = new AlinkPhoneAPProvision();
            }
            // The outcome comes back as a switchToAccessPointResult event carrying either result
            // success or an error msg.
            provision.switchAP(host, ssid, passwd, security, new SwitchApCallback());
            replySuccess(callback);
        } catch (Exception e) {
            ALog.d(API_NAME, "switchToAccessPoint(), err = " + e.toString());
        }
    }


    /**
     * Shared immediate reply for the exported methods that reach their provision call:
     * {"result":"success"}.
     */
    private void replySuccess(final BoneCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", "success");
        } catch (Exception e) {
        }
        callback.success(result);
    }

    /**
     * 发送事件
     */
    private void emitEvent(String method, JSONObject args) {
        // Writes the method name into the caller's args object itself, then emits it under
        // API_NAME; for example, a successful hotspot setup sends
        // {"result":{"result":"success"},"method":"autoSetupHotspotResult"}.
        try {
            args.put("method", method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsBridge.emit(API_NAME, args);
    }


    class DiscoveryCallback implements AlinkPhoneAPProvision.IDiscoveryListener {
        @Override
        public void onFound(PhoneAPDeviceModel deviceModel) {
            ALog.d(API_NAME, "discovery, onFound()");
            if (discoveredDevices == null) {
                discoveredDevices = new ArrayList<PhoneAPDeviceModel>();
            }
            // The deviceModel argument is not used: the list is cleared and refilled from
            // provision.getDiscoveryDevices(), so each event carries every device known so far,
            // not just the new one. If three devices have been found, the third onFound emits all
            // three. provision is already set here because discoverDevices creates it before
            // registering this listener.
            discoveredDevices.clear();
            discoveredDevices.addAll(provision.getDiscoveryDevices());
            ALog.d(API_NAME, "discovey, onFound(),size = " + discoveredDevices.size());
            // No event is sent while the provision reports no devices.
            if (discoveredDevices.size() == 0) {
                return;
            }
            try {
                JSONArray devices = new JSONArray();
                for (PhoneAPDeviceModel device : discoveredDevices) {
                    JSONObject d = new JSONObject();
                    // The device's deviceId is exposed to JavaScript under the key sn.
                    d.put("sn", device.deviceId);
                    d.put("host", device.host);
                    d.put("model", device.model);
                    d.put("security", device.security);
                    devices.put(d);
                }
                JSONObject result = new JSONObject();
                result.put("devices", devices);
                JSONObject json = new JSONObject();
                json.put("result", result);
                emitEvent("discoverDevicesResult", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both outcomes use the same event name; the inner result value, success or failure, tells
     * them apart.
     */
    class SetupApCallback implements AlinkPhoneAPProvision.ISetupWifiAPListener {
        @Override
        public void onEnable() {
            try {
                JSONObject res = new JSONObject();
                res.put("result", "success");
                JSONObject json = new JSONObject();
                json.put("result", res);
                emitEvent("autoSetupHotspotResult", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail() {
            try {
                JSONObject res = new JSONObject();
                res.put("result", "failure");
                JSONObject json = new JSONObject();
                json.put("result", res);
                emitEvent("autoSetupHotspotResult", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    class WifiListCallback implements AlinkPhoneAPProvision.IGetWiFiListListener {
        @Override
        public void onResult(List<WiFiModel> list) {
            // A null or empty list emits nothing, so the page gets neither a wifiList nor a
            // TIMEOUT for that result.
            if (list == null || list.size() == 0) {
                return;
            }
            try {
                JSONArray wifiList = new JSONArray();
                for (WiFiModel device : list) {
                    JSONObject d = new JSONObject();
                    d.put("xssid", device.xssid);
                    d.put("ssid", device.ssid);
                    d.put("rssi", device.rssi);
                    d.put("auth", device.auth);
                    wifiList.put(d);
                }
                JSONObject result = new JSONObject();
                result.put("wifiList", wifiList);
                JSONObject json = new JSONObject();
                json.put("result", result);
                emitEvent("searchWifiListResult", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTimeOut() {
            // A timeout shares the searchWifiListResult name but puts an error object with code
            // TIMEOUT where result would be.
            try {
                JSONObject error = new JSONObject();
                error.put("code", "TIMEOUT");
                JSONObject json = new JSONObject();
                json.put("error", error);
                emitEvent("searchWifiListResult", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Success and failure share switchToAccessPointResult; a failure sends error.msg with the
     * message the provision supplied.
     */
    class SwitchApCallback implements AlinkPhoneAPProvision.ISwitchAPListenr {
        @Override
        public void onSucc() {
            try {
                JSONObject res = new JSONObject();
                res.put("result", "success");
                JSONObject json = new JSONObject();
                json.put("result", res);
                emitEvent("switchToAccessPointResult", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(String msg) {
            try {
                JSONObject error = new JSONObject();
                error.put("msg", msg);
                JSONObject json = new JSONObject();
                json.put("error", error);
                emitEvent("switchToAccessPointResult", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
