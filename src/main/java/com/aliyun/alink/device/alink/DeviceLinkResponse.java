package com.aliyun.alink.device.alink;

import com.aliyun.alink.business.alink.ALinkResponse;

/**
 * Reply of the device service: {"result":{"code":..,"msg":..,"data":..}}, the same shape as the
 * Alink service's reply.
 */
public class DeviceLinkResponse extends ALinkResponse {
    private static final String TAG = "DeviceLinkResponse";

    /**
     * Passing the class makes the shared parser build a DeviceLinkResponse.
     */
    public static DeviceLinkResponse parse(String data) {
        return parse(data, DeviceLinkResponse.class, TAG);
    }
}
