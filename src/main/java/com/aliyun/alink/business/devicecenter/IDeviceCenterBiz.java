/*
 * Contract of the provisioning entry point. prepareDeviceConfig runs the prepare step and answers
 * through IPrepareCallback. startDeviceConfig runs a provisioning with the given params and
 * answers through IConfigCallback. stopDeviceConfig ends the run.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCPrepareParams;

/**
 * Device provisioning entry.
 */
public interface IDeviceCenterBiz {
    void prepareDeviceConfig(Context context, DCPrepareParams params, IPrepareCallback callback);

    void startDeviceConfig(Context context, DCConfigParams params, IConfigCallback callback);

    void stopDeviceConfig();
}
