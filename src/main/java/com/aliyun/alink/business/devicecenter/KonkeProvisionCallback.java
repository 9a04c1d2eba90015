/*
 * Adapts KonkeUtil provisioning results to the IConfigCallback that was passed to
 * KonkeConfigStrategy.startConfig. A success message is parsed as a JSON object and forwarded as
 * the success result. A failure string becomes CONFIG_FAILURE carrying that text.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.konke.kalilib.IProvisionCallback;

class KonkeProvisionCallback implements IProvisionCallback {
    final KonkeConfigStrategy owner;
    final IConfigCallback callback;

    KonkeProvisionCallback(KonkeConfigStrategy paramKonkeConfigStrategy, IConfigCallback paramIConfigCallback) {
        this.owner = paramKonkeConfigStrategy;
        this.callback = paramIConfigCallback;
    }

    @Override
    public void success(String rspMsg) {
        ALog.d("AlinkDC_XKConfigStrategy", "config success: " + rspMsg);
        try {
            // Text that does not parse as a JSON object makes parseObject throw. The catch below
            // then reports CONFIG_ERROR instead of success.
            JSONObject result = JSONObject.parseObject(rspMsg);
            AlinkHelper.onSuccCallback(result, callback);
        } catch (Exception e) {
            ALog.d("AlinkDC_XKConfigStrategy", "startConfig(),success, parse data fail" + e);
            e.printStackTrace();
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR().setMsg("XK succ, data parse error" + e));
        }
    }

    @Override
    public void fail(String errorMsg) {
        ALog.e("AlinkDC_XKConfigStrategy", "startConfig failed. " + errorMsg);
        AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_FAILURE().setMsg("XK fail:" + errorMsg));
    }
}
