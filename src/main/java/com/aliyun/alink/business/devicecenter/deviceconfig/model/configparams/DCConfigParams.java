package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;

/**
 * Params of a provisioning run: the solution and the Wi-Fi to hand to the device.
 */
public class DCConfigParams {
    public DCType type;
    public String ssid;
    public String password;

    @Override
    public String toString() {
        // The password is not included, since this string goes to the logs.
        return getClass().getSimpleName() + "{type=" + type + ", ssid=" + ssid + "}";
    }
}
