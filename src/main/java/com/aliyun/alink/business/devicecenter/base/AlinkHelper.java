/*
 * Static helpers shared by the strategies. The two onFailCallbck overloads and onSuccCallback pass
 * a result on only when the callback is non-null, and call it on the caller's thread. getWifiSsid
 * reads the live connection each time rather than any cache.
 */
package com.aliyun.alink.business.devicecenter.base;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;

import java.util.Map;

/**
 * Shared helpers of the device center: callback delivery, class checks and the current SSID.
 */
public class AlinkHelper {
    /** Params of the provisioning that runs now; null when none. */
    public static DCConfigParams currentConfigParams = null;

    public static boolean isClassExist(String className) {
        try {
            // forName also initializes the class. Catching Throwable makes linkage and initializer
            // errors count as missing, not only ClassNotFoundException.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void onFailCallbck(IConfigCallback callback, DCErrorCode error) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    public static void onFailCallbck(IPrepareCallback callback, DCErrorCode error) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    public static void onSuccCallback(Map result, IConfigCallback callback) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /** SSID of the connected Wi-Fi without its quotes, or null. */
    public static String getWifiSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // UNKNOWN_SSID is the placeholder the platform reports when it has or gives no SSID, and
        // it is mapped to null.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        String ssid = info.getSSID();
        // The length check keeps a lone quote character from being cut, since it starts and ends
        // with a quote and substring(1, 0) would throw. "home" becomes home, and a bare name is
        // returned as is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
