package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;

/**
 * Params of the prepare step: solution, mode, version and the SSID.
 */
public class DCPrepareParams {
    public DCType type;
    public DCAliMode mode;
    public int version;
    public String ssid;

    @Override
    public String toString() {
        return "DCPrepareParams{type=" + type + ", mode=" + mode + ", version=" + version + ", ssid=" + ssid + "}";
    }
}
