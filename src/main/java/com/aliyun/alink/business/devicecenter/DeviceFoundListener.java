/*
 * Single-method callback that receives the DeviceInfo of a found device.
 */
package com.aliyun.alink.business.devicecenter;

/**
 * 设备发现抽象接口
 */
public interface DeviceFoundListener {
    void onDeviceFound(DeviceInfo info);
}
