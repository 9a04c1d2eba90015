/*
 * Switches the phone's hotspot through WifiManager methods reached by reflection. invoke looks
 * them up by name, calls them and turns any failure into null. setWifiApEnabled reads that null as
 * false, and getState reads it as state 14.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.aliyun.alink.linksdk.tools.ALog;

import java.lang.reflect.Method;

/**
 * The phone's hotspot through WifiManager's hidden AP calls; restoreWifi turns the hotspot off and
 * Wi-Fi back on.
 */
public class WifiApManager {
    /** WPA2_PSK in WifiConfiguration.KeyMgmt's hidden numbering. */
    public static final int AP_SECURITY_TYPE = 4;
    private final WifiManager wifiManager;

    public WifiApManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiConfiguration createWifiApConfig(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // SSID and key are set as given, without the quotes NetworkUtil adds for station configs.
        // type is the key-management bit, such as AP_SECURITY_TYPE.
        config.SSID = ssid;
        config.preSharedKey = password;
        config.allowedKeyManagement.set(type);
        return config;
    }

    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        if (enabled) {
            // Wi-Fi is switched off before the hotspot is requested. Disabling the hotspot leaves
            // Wi-Fi off, which restoreWifi undoes.
            wifiManager.setWifiEnabled(false);
        }
        Object r = invoke("setWifiApEnabled", new Class[]{WifiConfiguration.class, boolean.class}, config, enabled);
        // True only when the call returned Boolean.TRUE. A failed reflective call gives null, and
        // so false.
        return Boolean.TRUE.equals(r);
    }

    public boolean isWifiApEnabled() {
        return getState() == 13;
    }

    /** WIFI_AP_STATE_*: 13 enabled, 14 failed; 14 when the platform does not answer. */
    public int getState() {
        Object r = invoke("getWifiApState", new Class[0]);
        return r instanceof Integer ? (Integer) r : 14;
    }

    public void restoreWifi() {
        // A null config with false just turns the hotspot off.
        setWifiApEnabled(null, false);
        wifiManager.setWifiEnabled(true);
    }

    private Object invoke(String name, Class[] types, Object... args) {
        try {
            // getMethod finds only public methods. A missing method, a denied call or an exception
            // inside the call all end in the catch.
            Method m = wifiManager.getClass().getMethod(name, types);
            return m.invoke(wifiManager, args);
        } catch (Throwable e) {
            ALog.d("AlinkDC_WifiApManager", name + "() failed," + e);
            return null;
        }
    }
}
