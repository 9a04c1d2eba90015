package com.aliyun.alink.business.devicecenter.deviceconfig;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

/**
 * Result of the prepare step of broadcast provisioning.
 */
public interface IPrepareCallback {
    void onSuccess();

    void onFailure(DCErrorCode error);
}
