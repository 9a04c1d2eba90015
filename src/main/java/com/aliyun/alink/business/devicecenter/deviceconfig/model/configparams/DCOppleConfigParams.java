package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;

/**
 * Params of Opple provisioning: the phone's IP as an int for the MXChip FTC service.
 */
public class DCOppleConfigParams extends DCConfigParams {
    /**
     * A value of 0 is rejected by MxchipConfigStrategy as missing.
     */
    public int int_ip;

    public DCOppleConfigParams() {
        type = DCType.Opple;
    }
}
