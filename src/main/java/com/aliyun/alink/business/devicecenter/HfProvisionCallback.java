package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.hf.smartlink.IProvisionCallback;

/**
 * HF smartlink result: the device's JSON on success, else a config failure.
 */
class HfProvisionCallback implements IProvisionCallback {
    final HFConfigStrategy owner;
    final IConfigCallback callback;

    HfProvisionCallback(HFConfigStrategy owner, IConfigCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void success(String rspMsg) {
        ALog.d("AlinkDC_HFConfigStrategy", "config success: " + rspMsg);
        try {
            AlinkHelper.onSuccCallback(JSONObject.parseObject(rspMsg), callback);
        } catch (Exception e) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR().setMsg("HF succ, data parse error" + e));
        }
    }

    @Override
    public void fail(String errorMsg) {
        ALog.e("AlinkDC_HFConfigStrategy", "startConfig failed. " + errorMsg);
        AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_FAILURE().setMsg("HF fail:" + errorMsg));
    }
}
