/*
 * Runs EasylinkConnector.startConnection with the Wi-Fi password on the thread that
 * WiimuConfigStrategy.startConfig starts. Exceptions thrown on that thread never reach
 * startConfig's catch, so they are reported here to the caller's IConfigCallback as CONFIG_FAILURE
 * with the exception text.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;

class ConnectRunnable implements Runnable {
    final WiimuConfigStrategy owner;
    final DCConfigParams params;
    final IConfigCallback callback;
    ConnectRunnable (WiimuConfigStrategy paramWiimuConfigStrategy, DCConfigParams paramDCConfigParams, IConfigCallback paramIConfigCallback) {
        this.owner = paramWiimuConfigStrategy;
        this.params = paramDCConfigParams;
        this.callback = paramIConfigCallback;
    }

    @Override
    public void run(){
        try {
            ALog.d("AlinkDC_WiimuConfigStrategy", "start connect");
            // owner.connector is read when the thread runs, not when this object is built, so
            // startConfig must assign and configure the connector before it starts the thread.
            // Only the password is passed here; the SSID is not.
            owner.connector.startConnection(this.params.password);
        } catch (Exception e){
            ALog.d("AlinkDC_WiimuConfigStrategy", "startConnection error"+e);
            AlinkHelper.onFailCallbck(this.callback, DCErrorCode.CONFIG_FAILURE().setMsg("startConnect error:"+e));
        }

    }
}
