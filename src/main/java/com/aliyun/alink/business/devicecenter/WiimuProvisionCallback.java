/*
 * Turns EasylinkConnector provisioning results into IConfigCallback outcomes for
 * WiimuConfigStrategy. On success, the JSON object quoted inside the device's reply is cut out,
 * parsed and passed on as the success result. A failure string becomes CONFIG_FAILURE, and a reply
 * that cannot be cut or parsed becomes CONFIG_ERROR.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.androidwiimusdk.library.smartlinkver2.IProvisionCallback;

class WiimuProvisionCallback implements IProvisionCallback {
    final WiimuConfigStrategy owner;
    final IConfigCallback callback;
    WiimuProvisionCallback (WiimuConfigStrategy paramWiimuConfigStrategy, IConfigCallback paramIConfigCallback) {
        this.owner = paramWiimuConfigStrategy;
        this.callback = paramIConfigCallback;
    }

    @Override
    public void success(String rspMsg) {
        try {
            ALog.d("AlinkDC_WiimuConfigStrategy", "dev rsp = " + rspMsg);
            String dummy_head = "\"{";
            String dummy_end = "}\"";
            int head = rspMsg.indexOf(dummy_head);
            int end = rspMsg.indexOf(dummy_end);
            // Keeps the text from the first quote-brace up to and including the first brace-quote,
            // dropping the outer quotes. For example, in ok "{"k":1}" head is 3 and end is 10, so
            // substring(4, 11) gives {"k":1}. If the quote-brace is present but the brace-quote is
            // missing, end is -1 and substring throws into the catch.
            rspMsg = rspMsg.substring(head + 1, end + 1);
            AlinkHelper.onSuccCallback(JSON.parseObject(rspMsg), callback);
        } catch (Exception e) {
            ALog.d("AlinkDC_WiimuConfigStrategy", "startConfig(),success, parse data fail" + e);
            e.printStackTrace();
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR().setMsg("Wiimu succ, data parse error" + e));
        }
    }

    @Override
    public void fail(String errorMsg) {
        ALog.e("AlinkDC_WiimuConfigStrategy", "startConfig failed. " + errorMsg);
        AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_FAILURE().setMsg("Wiimu fail:" + errorMsg));
    }
}
