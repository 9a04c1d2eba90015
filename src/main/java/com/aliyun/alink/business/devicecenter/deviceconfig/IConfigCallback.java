/*
 * Receives the outcome of one run: the device's result map on success, or the DCErrorCode of the
 * failure.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.Map;

/**
 * Result of a provisioning run.
 */
public interface IConfigCallback {
    void onSuccess(Map result);

    void onFailure(DCErrorCode error);
}
