/*
 * Holds the chosen ConfigStrategy and forwards start and stop to it, keeping
 * AlinkHelper.currentConfigParams in step: set after a start, cleared after a stop. Without a
 * strategy, both calls only log.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCTraceHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.Map;

public class ConfigStrategyContext {
    private ConfigStrategy strategy = null;

    public void setStrategy(ConfigStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * 开始设备配网
     *
     * @param configCallback 配网过程中的回调接口
     */
    public void startConfig(IConfigCallback configCallback, DCConfigParams configParams) {
        if (strategy != null) {
            strategy.startConfig(configCallback, configParams);
            // Set after strategy.startConfig returns, so code running inside that call still sees
            // the previous value.
            AlinkHelper.currentConfigParams = configParams;
            // 开始配网埋点日志上报
            if (configParams != null && configParams.type != null && configParams.type != DCType.Alibaba) {
                Map<String, String> ctMap = new HashMap<>();
                ctMap.put("solution", configParams.type.toString());
                ctMap.put("ssid", configParams.ssid);
                DCTraceHelper.getTracker().sendEvent("ALP_provisionStart", ctMap);
            }
        } else {
            ALog.e("AlinkDC_ConfigStrategyContext", "startConfig(), strategy empty");
        }
    }

    /**
     * 停止设备配网
     */
    public void stopConfig() {
        if (strategy != null) {
            strategy.stopConfig();
            // Cleared only when a strategy exists; with none, the previous params stay.
            AlinkHelper.currentConfigParams = null;
        } else {
            ALog.d("AlinkDC_ConfigStrategyContext", "stopConfig(), strategy empty");
        }
    }

}
