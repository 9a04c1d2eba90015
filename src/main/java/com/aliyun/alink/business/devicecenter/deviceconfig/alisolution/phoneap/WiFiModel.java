package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap;

/**
 * One Wi-Fi network the device sees: xssid is the SSID's bytes as hex, ssid the decoded name.
 */
public class WiFiModel {
    public String xssid;
    public String ssid;
    public int rssi;
    public String auth;
}
