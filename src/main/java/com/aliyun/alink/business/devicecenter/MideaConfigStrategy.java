package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;

/**
 * Midea provisioning. No Midea SDK ships with this build, so the solution reports its class as not
 * found, as the other vendor strategies do when their SDK is missing.
 */
public class MideaConfigStrategy implements ConfigStrategy {
    private Context context;

    public MideaConfigStrategy(Context context) {
        this.context = context;
    }

    @Override
    public void startConfig(IConfigCallback callback, DCConfigParams params) {
        ALog.d("AlinkDC_MideaConfigStrategy", "startConfig(),call,params=" + params);
        // This always fails at once through the callback. Nothing is started, so stopConfig has
        // nothing to undo.
        AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_CLASS_NOT_FOUND().setMsg("Midea SDK not in this build"));
    }

    @Override
    public void stopConfig() {
        ALog.d("AlinkDC_MideaConfigStrategy", "stopConfig(),call");
    }
}
