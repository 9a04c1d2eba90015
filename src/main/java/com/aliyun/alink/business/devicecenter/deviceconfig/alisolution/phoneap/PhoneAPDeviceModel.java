package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap;

/**
 * A device found on the phone's hotspot.
 */
public class PhoneAPDeviceModel {
    public String deviceId;
    public String host;
    public String model;
    public String security;
}
