package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;
import com.hf.smartlink.IProvisionCallback;

/**
 * Logs the outcome of stopping HF smartlink.
 */
class HfStopCallback implements IProvisionCallback {
    final HFConfigStrategy owner;

    HfStopCallback(HFConfigStrategy owner) {
        this.owner = owner;
    }

    @Override
    public void success(String msg) {
        ALog.i("AlinkDC_HFConfigStrategy", "stop config succeed. " + msg);
    }

    @Override
    public void fail(String msg) {
        ALog.e("AlinkDC_HFConfigStrategy", "stop config failed. " + msg);
    }
}
