/*
 * Exposes WiFi provisioning to JavaScript through the DeviceCenterBiz singleton. getCurrentSsid
 * answers directly. startConfigure launches a broadcast-mode configuration whose progress comes
 * back through WifiConfigCallback as configureResult events on the bridge. startConfigure and
 * stopConfigure reply to their callback as soon as the SDK call returns without throwing, and an
 * SDK exception becomes an SDK_ERROR failure. Only the success state CODE_CONFIG_SUCC_WAIT_ACTIVE
 * or a failure is forwarded as an event, and isWifiConnected gates the SSID lookup on the active
 * network type.
 */
package com.aliyun.alink.sdk.bone.plugins.deviceconfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.DeviceCenterBiz;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;
import com.aliyun.alink.utils.ALog;

import java.util.Map;

import org.json.JSONObject;

public class BoneDeviceWifiConfigure extends BaseBonePlugin {
    final public static String API_NAME = "BoneDeviceWifiConfigure";


    @MethodExported
    public void getCurrentSsid(final BoneCallback callback) {
        ALog.d(API_NAME, "getCurrentSsid()");
        // With no callback there is no one to answer, so nothing is done.
        if (callback == null) {
            return;
        }
        // Checked first, so a phone on mobile data fails with NO_WIFI instead of an SSID error.
        if (!isWifiConnected(context)) {
            callback.failed("NO_WIFI", "当前连接不是WiFi网络");
            return;
        }
        String ssid = DeviceCenterBiz.getInstance().getCurrentSsid(context);
        // A null or empty SSID from the SDK both map to EMPTY_SSID.
        if (TextUtils.isEmpty(ssid)) {
            callback.failed("EMPTY_SSID", "获取SSID错误");
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("ssid", ssid);
            } catch (Exception e) {
            }
            callback.success(json);
        }
    }

    @MethodExported
    public void startConfigure(String ssid, String password, String model, BoneCallback callback) {
        ALog.d(API_NAME, "startConfigure()");
        // An empty or null ssid is rejected before anything starts; password and model are not
        // checked and may be null.
        if (TextUtils.isEmpty(ssid)) {
            ALog.d(API_NAME, "startConfigure(),ssid is empty");
            if (callback != null) {
                callback.failed("SSID_EMPTY", "ssid is empty");
            }
            return;
        }
        DCAlibabaConfigParams p = new DCAlibabaConfigParams();
        p.ssid = ssid;
        p.password = password;
        // Fixed settings for every call: broadcast mode, aliVersion 2 and model filtering on for
        // the given model.
        p.aliMode = DCAliMode.Broadcast;
        p.aliVersion = 2;
        p.model = model;
        p.shouldFilterModel = true;
        try {
            DeviceCenterBiz.getInstance().startDeviceConfig(context, p, new WifiConfigCallback());
            // success(null) only means the configuration started; the outcome arrives later as a
            // configureResult event.
            callback.success(null);
        } catch (Exception e) {
            ALog.d(API_NAME, "startConfigure(),err, e= " + e.toString());
            e.printStackTrace();
            callback.failed("SDK_ERROR", e.toString());
        }
    }


    @MethodExported
    public void stopConfigure(BoneCallback callback) {
        ALog.d(API_NAME, "stopConfigure()");
        try {
            DeviceCenterBiz.getInstance().stopDeviceConfig();
            callback.success(null);
        } catch (Exception e) {
            e.printStackTrace();
            callback.failed("SDK_ERROR", e.toString());
        }
    }

    private void emitEvent(String method, JSONObject args) {
        try {
            args.put("method", method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsBridge.emit(API_NAME, args);
    }


    class WifiConfigCallback implements IConfigCallback {
        @Override
        public void onSuccess(Map map) {
            try {
                ALog.d(API_NAME, "success,info=" + com.alibaba.fastjson.JSONObject.toJSONString(map));
                if (map == null) {
                    return;
                }
                // Only the CODE_CONFIG_SUCC_WAIT_ACTIVE state is forwarded; any other state, or a
                // map without one, emits nothing. A state that is not a String throws
                // ClassCastException, which is caught below and logged as a parse error.
                if (map.containsKey("state") &&
                        map.get("state") != null && ((String) map.get("state")).equals("CODE_CONFIG_SUCC_WAIT_ACTIVE")) {
                    // The SDK map is wrapped whole as the event result, for example
                    // {"result":{"state":"CODE_CONFIG_SUCC_WAIT_ACTIVE",...},"method":"configureResult"}.
                    JSONObject json = new JSONObject(map);
                    JSONObject result = new JSONObject();
                    result.put("result", json);
                    emitEvent("configureResult", result);
                }
            } catch (Exception e) {
                ALog.d(API_NAME, "startProvision Success，parse error");
            }
        }

        @Override
        public void onFailure(DCErrorCode errorCode) {
            try {
                // Failures share the configureResult name and are told apart by an error key
                // holding the SDK's code and msg.
                JSONObject json = new JSONObject();
                JSONObject error = new JSONObject();
                error.put("code", errorCode.code);
                error.put("msg", errorCode.msg);
                json.put("error", error);
                emitEvent("configureResult", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when an active network exists and its type is TYPE_WIFI; a null context, manager
     * or network info gives false, as does mobile data, whose type is TYPE_MOBILE.
     */
    private boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null &&
                    info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;

            }
        }
        return false;
    }
}
