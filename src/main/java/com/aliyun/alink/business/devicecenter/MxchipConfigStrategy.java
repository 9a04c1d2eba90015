/*
 * Runs one provisioning through the FTC_Service singleton. It checks that the service class loads
 * and that the params carry a nonzero int_ip. It then restarts transmission with the SSID,
 * password and that IP, and turns the device's JSON reply into a success map. Each failure goes to
 * the callback's onFailure. stopConfig halts transmission on the instance kept from the last
 * start.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCOppleConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;
import com.mxchip.ftc_service.FTC_Listener;
import com.mxchip.ftc_service.FTC_Service;

/**
 * MXChip EasyLink provisioning through the FTC service; the device reports back to the phone's
 * IP (int_ip of DCOppleConfigParams) and onFTCfinished carries its JSON.
 */
public class MxchipConfigStrategy implements ConfigStrategy {
    /**
     * Null until a start gets past both checks, so stopConfig before that does nothing.
     */
    private FTC_Service ftcService = null;

    @Override
    public void startConfig(final IConfigCallback callback, DCConfigParams params) {
        ALog.d("AlinkDC_MxchipConfigStrategy", "startConfig(),call,params=" + params);
        // The class is looked up by name before FTC_Service is used. If it cannot be loaded, the
        // run fails with CONFIG_CLASS_NOT_FOUND.
        if (!AlinkHelper.isClassExist("com.mxchip.ftc_service.FTC_Service")) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_CLASS_NOT_FOUND());
            return;
        }
        // Plain DCConfigParams, or Opple params whose int_ip was left at its default 0, fail as
        // PARAMS_ERROR before anything is sent.
        if (!(params instanceof DCOppleConfigParams) || ((DCOppleConfigParams) params).int_ip == 0) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("int_ip of DCOppleConfigParams needed"));
            return;
        }
        try {
            ftcService = FTC_Service.getInstence();
            // Ends any transmission still running from an earlier start before the new one begins.
            ftcService.stopTransmitting();
            ftcService.transmitSettings(params.ssid, params.password, ((DCOppleConfigParams) params).int_ip, new FTC_Listener() {
                @Override
                public void onFTCfinished(String data) {
                    ALog.d("AlinkDC_MxchipConfigStrategy", "onFTCfinished()," + data);
                    try {
                        // The parsed JSONObject is itself a Map. An exception thrown by the parse
                        // or by callback.onSuccess is caught below and reported as CONFIG_ERROR.
                        AlinkHelper.onSuccCallback(JSON.parseObject(data), callback);
                    } catch (Exception e) {
                        AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR().setMsg("MXChip succ, data parse error" + e));
                    }
                }

                @Override
                public void isSmallMTU(int mtu) {
                    ALog.d("AlinkDC_MxchipConfigStrategy", "isSmallMTU()," + mtu);
                }
            });
        } catch (Exception e) {
            ALog.d("AlinkDC_MxchipConfigStrategy", "startConfig(),error," + e);
            // Stops whatever part of the transmission had started before the failure is reported.
            stopConfig();
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR().setMsg("MXChip config error," + e));
        }
    }

    @Override
    public void stopConfig() {
        ALog.d("AlinkDC_MxchipConfigStrategy", "stopConfig(),call");
        if (ftcService != null) {
            ftcService.stopTransmitting();
        }
    }
}
