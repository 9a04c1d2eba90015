/*
 * Wraps one WifiManager for the provisioning flows: reading the current connection, scanning,
 * building and joining WPA-PSK or open networks, and holding a multicast lock while notices
 * arrive. connectionInfo is a cache that updateConnectionInfo, prepareWifi and isConnected refresh
 * and getConnectionInfo reads. The broadcast address and toInetAddress are static and need no
 * instance.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.util.List;

/**
 * Wi-Fi helper of the provisioning flows: scan, join and restore networks, and hold the multicast
 * lock while device notices are received.
 */
public class NetworkUtil {
    /**
     * createWifiConfig treats any other security value as WPA-PSK, with the password as key.
     */
    public static final int SECURITY_NONE = 0;
    /** The LAN broadcast address; runs and tests set alink.broadcast.ip to 127.0.0.1. */
    static String broadcastIp = System.getProperty("alink.broadcast.ip", "255.255.255.255");

    public WifiManager wifiManager;
    /**
     * Created once and reused by every later beginReceive.
     */
    private WifiManager.MulticastLock multicastLock;
    private WifiInfo connectionInfo;

    public NetworkUtil(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void beginReceive() {
        if (multicastLock == null) {
            multicastLock = wifiManager.createMulticastLock("AlinkProvision");
        }
        // The lock counts acquires by default. Two beginReceive calls and one endReceive leave it
        // held, so each begin needs its own end.
        multicastLock.acquire();
    }

    public void endReceive() {
        // The isHeld check makes an extra endReceive, or one before any beginReceive, do nothing
        // instead of throwing for an under-locked release.
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    public List<ScanResult> getScanResults() {
        // startScan only requests a scan. The list returned is the last cached one and may predate
        // this request.
        wifiManager.startScan();
        return wifiManager.getScanResults();
    }

    public WifiConfiguration createWifiConfig(String ssid, String password, int security) {
        WifiConfiguration config = new WifiConfiguration();
        // Framework SSIDs are quoted strings, so ssid home becomes "home". The key is quoted the
        // same way.
        config.SSID = "\"" + ssid + "\"";
        if (security == SECURITY_NONE) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /**
     * networkId -1 marks a config not yet saved, as createWifiConfig makes it. Such a config is
     * added first, and the id the framework returns is used.
     */
    public void connectWifi(WifiConfiguration config) {
        int netId = config.networkId;
        if (netId == -1) {
            netId = wifiManager.addNetwork(config);
        }
        // Passing true disables the other saved networks so this one is joined, and reconnect
        // starts the attempt. Both return without waiting for the link.
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
    }

    public WifiConfiguration findWifiConfig(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null || ssid == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            // Saved configs may hold the SSID quoted or bare, so both forms match, and the first
            // match wins.
            if (("\"" + ssid + "\"").equals(config.SSID) || ssid.equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    public WifiConfiguration getConfiguration(String ssid) {
        return findWifiConfig(ssid);
    }

    public void updateConnectionInfo() {
        connectionInfo = wifiManager.getConnectionInfo();
    }

    public WifiInfo getConnectionInfo() {
        // Read once and then served from the cache. Call updateConnectionInfo to see a later
        // change.
        if (connectionInfo == null) {
            updateConnectionInfo();
        }
        return connectionInfo;
    }

    public void prepareWifi() {
        if (!wifiManager.isWifiEnabled()) {
            // Enabling is asynchronous, so the info read just after may not yet show a connection.
            wifiManager.setWifiEnabled(true);
        }
        updateConnectionInfo();
    }

    public void disconnectCurrent() {
        wifiManager.disconnect();
    }

    public Boolean isConnected(String ssid) {
        updateConnectionInfo();
        // The cache is refreshed first, and a null info or SSID counts as not connected.
        String current = connectionInfo == null ? null : connectionInfo.getSSID();
        return current != null && (current.equals("\"" + ssid + "\"") || current.equals(ssid));
    }

    public static String getBroadcastIp() {
        return broadcastIp;
    }

    public static InetAddress toInetAddress(String ip) {
        try {
            return InetAddress.getByName(ip);
        } catch (Exception e) {
            return null;
        }
    }
}
