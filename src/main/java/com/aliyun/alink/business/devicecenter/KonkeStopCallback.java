/*
 * Receives the result of the stopProvision call in KonkeConfigStrategy.stopConfig and only logs
 * it, as info on success and as an error on failure. The owner reference is stored but not read.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;
import com.konke.kalilib.IProvisionCallback;

class KonkeStopCallback implements IProvisionCallback {
    final KonkeConfigStrategy owner;

    KonkeStopCallback(KonkeConfigStrategy paramKonkeConfigStrategy) {
        this.owner = paramKonkeConfigStrategy;
    }

    @Override
    public void success(String paramString) {
        ALog.i("AlinkDC_XKConfigStrategy", "stop config succeed. " + paramString);
    }

    @Override
    public void fail(String paramString) {
        ALog.e("AlinkDC_XKConfigStrategy", "stop config failed. " + paramString);
    }
}
