package com.aliyun.alink.business.devicecenter.deviceconfig.model;

/**
 * Provisioning solution, by device maker.
 */
public enum DCType {
    /**
     * Opple params (DCOppleConfigParams) carry the int_ip that MxchipConfigStrategy requires.
     */
    Alibaba, MXChip, HF, XK, DL, Midea, Wiimu, Opple, ACP
}
