package com.aliyun.alink.business.devicecenter.base;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.Map;

/**
 * Trace points of the provisioning flow (ALP_* events), written to the log.
 */
public class DCTraceHelper {
    public enum AliType {alinkSoftAP, alinkP2P, alinkBroadcast, alinkRouter}

    /**
     * There is one shared tracker, and events are only written to the log.
     */
    private static final DCTraceHelper tracker = new DCTraceHelper();

    public static DCTraceHelper getTracker() {
        return tracker;
    }

    public void sendEvent(String event, Map<String, String> params) {
        ALog.i("AlinkDC_Trace", event + "," + params);
    }
}
