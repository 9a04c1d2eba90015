/*
 * Runnable that delivers a prepare result to the IPrepareCallback held by the given
 * AlinkDeviceConfigBiz. It calls onSuccess when success is true, otherwise onFailure with
 * errorCode, and looks up the callback only when run() executes.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;

public class ProvisionCallbackNotifier implements Runnable{

    final AlinkDeviceConfigBiz biz;
    final boolean success;
    final DCErrorCode errorCode;

    public ProvisionCallbackNotifier(AlinkDeviceConfigBiz biz, boolean success, DCErrorCode errorCode) {
        this.biz = biz;
        this.success = success;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if(success) {
            AlinkDeviceConfigBiz.getPrepareCallbackOf(biz).onSuccess();
        }else {
            AlinkDeviceConfigBiz.getPrepareCallbackOf(biz).onFailure(errorCode);
        }
    }
}
