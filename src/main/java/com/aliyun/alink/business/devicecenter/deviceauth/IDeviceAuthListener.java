package com.aliyun.alink.business.devicecenter.deviceauth;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

/**
 * Outcome of binding a local device: its uuid, or the error.
 */
public interface IDeviceAuthListener {
    /**
     * If the listener was set with uiThread, this runs on the main thread. Otherwise it runs on
     * the thread that ended the binding.
     */
    void onSuccess(String uuid);

    void onFailure(DCErrorCode error);
}
