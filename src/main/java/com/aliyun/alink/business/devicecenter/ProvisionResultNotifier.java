/*
 * Runnable that reports a provisioning outcome to the IConfigCallback held by the given
 * AlinkDeviceConfigBiz, looked up when run() executes. On success, params goes to onSuccess. On
 * failure, the callback is told first. Then code, subCode and msg are written into the biz's
 * tracking map, and that map is sent as the ALP_provisionFailed event through DCTraceHelper's
 * tracker.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.base.DCTraceHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;

import java.util.Map;

public class ProvisionResultNotifier implements Runnable{

    final AlinkDeviceConfigBiz biz;
    final boolean success;
    final Map params;
    final DCErrorCode errorCode;

    public ProvisionResultNotifier(AlinkDeviceConfigBiz biz, boolean success, Map params, DCErrorCode errorCode) {
        this.biz = biz;
        this.success = success;
        this.params = params;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if(success) {
            AlinkDeviceConfigBiz.getCallbackOf(biz).onSuccess(params);
        }else {
            // This path reads errorCode.code and errorCode.msg, so errorCode must be non-null
            // whenever success is false.
            AlinkDeviceConfigBiz.getCallbackOf(biz).onFailure(errorCode);
            AlinkDeviceConfigBiz.getTrackParamsOf(biz).put("code", "sdkError");
            AlinkDeviceConfigBiz.getTrackParamsOf(biz).put("subCode", errorCode.code);
            AlinkDeviceConfigBiz.getTrackParamsOf(biz).put("msg",errorCode.msg );
            DCTraceHelper.getTracker().sendEvent("ALP_provisionFailed", AlinkDeviceConfigBiz.getTrackParamsOf(biz));
        }
    }
}
