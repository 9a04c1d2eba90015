/*
 * Wi-Fi provisioning through KonkeUtil. startConfig checks that the library class can be loaded,
 * then hands the SSID and password to startProvision. Results come back through a
 * KonkeProvisionCallback that wraps the caller's IConfigCallback. stopConfig shares no state with
 * startConfig and builds its own KonkeUtil to stop.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;
import com.konke.kalilib.KonkeUtil;

public class KonkeConfigStrategy implements ConfigStrategy {

    private final String connectorClassName = "com.konke.kalilib.KonkeUtil";
    private Context context;

    public KonkeConfigStrategy(Context context) {
        this.context = context;
    }

    /**
     * A missing class reports CONFIG_CLASS_NOT_FOUND to the callback and returns false, which
     * makes startConfig return before KonkeUtil is touched.
     */
    public boolean checkClass(IConfigCallback callback) {
        if (!AlinkHelper.isClassExist(connectorClassName)) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_CLASS_NOT_FOUND());
            return false;
        }
        return true;
    }

    /**
     * Accepts every params object, including null. A null params then throws at the ssid read
     * inside startConfig's try and ends as CONFIG_ERROR.
     */
    public boolean checkParams(IConfigCallback callbck, DCConfigParams params) {
        return true;
    }

    @Override
    public void startConfig(final IConfigCallback callback, DCConfigParams params) {
        ALog.d("AlinkDC_XKConfigStrategy", "startConfig(),call,params=" + params);
        if (!checkClass(callback) || !checkParams(callback, params)) {
            return;
        }
        try {

            // The caller's callback is wrapped here, so device results reach it only through
            // KonkeProvisionCallback.
            KonkeProvisionCallback connectCallback = new KonkeProvisionCallback(this, callback);
            KonkeUtil util = new KonkeUtil(context, connectCallback);
            util.startProvision(params.ssid, params.password, context);
        } catch (Exception e) {
            ALog.d("AlinkDC_XKConfigStrategy", "startConfig(),error," + e);
            e.printStackTrace();
            // On any failure the provision is stopped first, and then the caller gets CONFIG_ERROR
            // with the exception text.
            stopConfig();
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR().setMsg("XK config error," + e));
        }
    }

    @Override
    public void stopConfig() {
        ALog.d("AlinkDC_XKConfigStrategy", "stopConfig(),call");
        try {

            // No KonkeUtil from startConfig is kept, so a fresh one bound to KonkeStopCallback
            // does the stop. Its result goes only to the log, and any exception is logged, not
            // rethrown.
            new KonkeUtil(context, new KonkeStopCallback(this)).stopProvision(context);

        } catch (Exception e) {
            e.printStackTrace();
            ALog.e("AlinkDC_XKConfigStrategy", "stopConfig(),error," + e);
        }
    }

}
