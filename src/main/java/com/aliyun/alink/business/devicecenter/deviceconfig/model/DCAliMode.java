package com.aliyun.alink.business.devicecenter.deviceconfig.model;

/**
 * Ways of Alibaba provisioning: broadcast, the device's soft AP, or through the router.
 */
public enum DCAliMode {
    Broadcast, SoftAP, Router
}
