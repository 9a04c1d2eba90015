/*
 * Adds the mode, version, model filter and SSID prefix to the base params. The constructor fixes
 * type to DCType.Alibaba, so callers need not set it.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;

/**
 * Params of Alibaba provisioning.
 */
public class DCAlibabaConfigParams extends DCConfigParams {
    public DCAliMode aliMode;
    public int aliVersion;
    public String model;
    public String modelX;
    public String ssidPre;
    public boolean shouldFilterModel;

    public DCAlibabaConfigParams() {
        type = DCType.Alibaba;
    }

    @Override
    public String toString() {
        // Leaves out the password, modelX, ssidPre and shouldFilterModel.
        return "DCAlibabaConfigParams{type=" + type + ", ssid=" + ssid + ", aliMode=" + aliMode + ", aliVersion="
                + aliVersion + ", model=" + model + "}";
    }
}
