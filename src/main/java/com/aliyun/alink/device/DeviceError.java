/*
 * Holds the shared error that startDevice reports when no register request can be built.
 */
package com.aliyun.alink.device;

import com.aliyun.alink.sdk.net.anet.api.AError;

public class DeviceError {
    public static final AError registerParamsError = new AError();

    static {
        registerParamsError.setCode(4300);
        registerParamsError.setMsg("device params are invalid, cannot register the device");
    }
}
