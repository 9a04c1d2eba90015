package com.aliyun.alink.business.devicecenter;

/**
 * 设备发现抽象接口
 */
public interface DeviceChangeListener {
    void onDeviceFound2(DeviceInfo info);
    /**
     * Paired with onDeviceFound2 when a device disappears.
     */
    void onDeviceLost(DeviceInfo info);
}
