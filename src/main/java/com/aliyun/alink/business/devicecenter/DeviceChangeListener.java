package com.aliyun.alink.business.devicecenter;

/**
 * 设备发现抽象接口
 */
public interface DeviceChangeListener {
    void onDeviceFound(DeviceInfo info);
    /**
     * Paired with onDeviceFound when a 1.1 device becomes reachable for auth.
     */
    void onDeviceReadyForAuth(DeviceInfo info);
}
