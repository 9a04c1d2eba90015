/*
 * Contract for one device configuration method: startConfig begins configuring with the given
 * parameters and reports through the callback, and stopConfig ends it.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;

public interface ConfigStrategy {
    /**
     * 启动配网
     *
     * @param configCallback 配网过程中的回调接口
     */
    void startConfig(IConfigCallback configCallback, DCConfigParams configParams);

    /**
     * 停止配网
     */
    void stopConfig();
}
