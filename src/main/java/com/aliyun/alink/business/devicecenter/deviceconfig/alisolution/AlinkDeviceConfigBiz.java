/*
 * Keeps one shared object that starts and stops device provisioning, dispatching on DCAliMode to
 * the SoftAP, P2P, broadcast or router-receiving singletons. startConfig records params, callback
 * and mode, fills trackParams and sends a start event. stopConfig stops what configParams' mode
 * started or, if only prepareDeviceProvosion ran, the prepare path. Results reach callers through
 * uiThreadConfigCallback and uiTHreadPrepareCallback, which post notifier runnables built with
 * this instance to the UI thread. destroy drops callbacks and params but keeps mode and
 * trackParams.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.BroadcastProvision;
import com.aliyun.alink.business.devicecenter.BindTcpClient;
import com.aliyun.alink.business.devicecenter.P2PProvision;
import com.aliyun.alink.business.devicecenter.ProvisionCallbackNotifier;
import com.aliyun.alink.business.devicecenter.ProvisionReceiver;
import com.aliyun.alink.business.devicecenter.ProvisionResultNotifier;
import com.aliyun.alink.business.devicecenter.SoftApProvision;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.base.DCTraceHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCPrepareParams;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 配网管理类（单例），根据配网模式启动和停止对应的配网流程
 */

public class AlinkDeviceConfigBiz {

    private final String tag = "AlinkDC_" + AlinkDeviceConfigBiz.class.getSimpleName();

    private DCAlibabaConfigParams configParams = null;

    private DCPrepareParams prepareParams = null;

    private IConfigCallback callback;  // 配网回调
    private Map<String, String> trackParams;

    private IPrepareCallback prepareCallback;


    private DCAliMode mode;
    /**
     * Read by startConfig and prepareDeviceProvosion: when false, version-2 requests fall back to
     * standard broadcast.
     */
    private boolean p2pSupport = true;  // p2p配网是否打开

    private static AlinkDeviceConfigBiz instance = null;

    private AlinkDeviceConfigBiz() {
        trackParams = null;
        mode = null;
    }

    /**
     * Created lazily on the first call. destroy() does not reset it, so the same object is reused
     * afterwards.
     */
    public static AlinkDeviceConfigBiz getInstance() {
        if (instance == null) {
            instance = new AlinkDeviceConfigBiz();
        }
        return instance;
    }


    /**
     * @param context
     * @param params
     * @param callback 开始配网
     */
    public void startConfig(Context context, DCAlibabaConfigParams params, IConfigCallback callback) {
        ALog.d(tag, "startConfig()," + params);

        // A null params is ignored without notifying the callback or stopping any running flow.
        if (params == null) {
            return;
        }

        // stop last config
        if (mode != null) {
            // Only a change of mode stops the previous flow, and it must happen before
            // configParams is replaced below, because stopConfig picks what to stop from
            // configParams.aliMode. Restarting in the same mode calls that mode's start again
            // without stopping it first.
            if (!mode.equals(params.aliMode)) {
                stopConfig();
            }
        }

        this.callback = callback;
        this.configParams = params;
        this.mode = params.aliMode;


        // The map is reused across runs. Old keys stay unless stopConfig cleared them, and
        // solutionLinkType is overwritten in the switch.
        if (trackParams == null) {
            trackParams = new HashMap<String, String>();
        }
        trackParams.put("solution", params.type.toString());  //配网类型
        trackParams.put("ssid", params.ssid);  //配网SSID

        // Modes other than these three start no flow, yet the start event below is still sent.
        switch (this.mode) {
            case SoftAP:
                trackParams.put("solutionLinkType", DCTraceHelper.AliType.alinkSoftAP.toString());
                // do ap provision start
                SoftApProvision.getInstance().startProvision(context, params.ssid, params.password, params.ssidPre);
                break;

            case Broadcast:
                // Example: aliVersion 2 with p2pSupport true takes P2P. aliVersion 1, or 2 with
                // P2P disabled, takes standard broadcast after setFake(false).
                if (params.aliVersion == 2 && p2pSupport) {
                    ALog.d(tag, "startProvosioin，p2p");
                    trackParams.put("solutionLinkType", DCTraceHelper.AliType.alinkP2P.toString());
                    // p2p配网
                    P2PProvision.getInstance().startProvision(context, params.ssid, params.password);

                } else {
                    ALog.d(tag, "startProvosioin，broadcast");
                    trackParams.put("solutionLinkType", DCTraceHelper.AliType.alinkBroadcast.toString());
                    // 标准广播配网
                    BroadcastProvision.getInstance().setFake(false);
                    BroadcastProvision.getInstance().startProvision(context, params.ssid, params.password);
                }

                break;

            case Router:
                trackParams.put("solutionLinkType", DCTraceHelper.AliType.alinkRouter.toString());
                // p2p router
                ProvisionReceiver.getInstance().startReceiving(context);
                break;
        }

        DCTraceHelper.getTracker().sendEvent("ALP_provisionStart", trackParams);
    }

    /**
     * @brief 停止配网
     */
    public void stopConfig() {
        ALog.d(tag, "stopConfig(),call");
        // Reads the mode from configParams, not from the mode field. After destroy() both params
        // are null, so nothing is stopped.
        if (configParams != null && configParams.aliMode != null) {
            ALog.d(tag, "stopConfig(),mode=" + configParams.aliMode);
            // trackParams is non-null here because startConfig creates it in the same call that
            // sets configParams.
            trackParams.clear();
            try {
                switch (configParams.aliMode) {
                    case SoftAP:
                        // do ap stop provision
                        SoftApProvision.getInstance().stop();
                        break;

                    case Broadcast:
                        // do broadcast stop provision
                        P2PProvision.getInstance().stopProvision();
                        BroadcastProvision.getInstance().stopProvision();
                        break;

                    default:
                        break;

                }

                // The receiver stop and TCP disconnect run for every mode, including Router, which
                // has no case above.
                ProvisionReceiver.getInstance().stopReceiving();

                // 清空设备缓存
                BindTcpClient.getInstance().disconnect();
            } catch (Exception e) {
                ALog.d(tag, "stopConfig(),error," + e);
                e.printStackTrace();
            }
        } else if (prepareParams != null) {
            ALog.d(tag, "stop prepare");
            P2PProvision.getInstance().stopProvision();
            BroadcastProvision.getInstance().stopProvision();
            ProvisionReceiver.getInstance().stopReceiving();

            // 清空设备缓存
            BindTcpClient.getInstance().disconnect();
        }
    }

    /**
     * Leaves mode, trackParams and p2pSupport untouched, so the next startConfig still compares
     * against the old mode. stopConfig then finds no params and stops nothing.
     */
    public void destroy() {
        this.callback = null;
        this.prepareCallback = null;
        this.configParams = null;
        this.prepareParams = null;

    }

    public DCAliMode getMode() {
        return mode;
    }

    public String getModel() {
        return configParams == null ? null : configParams.model;
    }

    public String getModelX() {
        return configParams == null ? null : configParams.modelX;
    }

    public boolean shouldFilterModel() {
        return configParams == null ? false : configParams.shouldFilterModel;
    }

    public void setP2PSupport(boolean support) {
        p2pSupport = support;
    }

    /**
     * Static accessors let other classes read this object's private callbacks and tracking map.
     */
    public static IConfigCallback getCallbackOf(AlinkDeviceConfigBiz biz) {
        return biz.callback;
    }

    public static IPrepareCallback getPrepareCallbackOf(AlinkDeviceConfigBiz biz) {
        return biz.prepareCallback;
    }

    public static Map<String, String> getTrackParamsOf(AlinkDeviceConfigBiz biz) {
        return biz.trackParams;
    }

    public IConfigCallback getCallback() {
        return callback;
    }

    public IPrepareCallback getPrepareCallback() {
        return prepareCallback;
    }

    /**
     * Dropped silently when no config callback is set. Otherwise the notifier runs on the UI
     * thread, not on the caller's thread.
     */
    public void uiThreadConfigCallback(boolean succ, Map values, DCErrorCode error) {
        if (callback == null) {
            return;
        }

        ThreadTools.runOnUiThread(new ProvisionResultNotifier(this, succ, values, error));
    }

    public void uiTHreadPrepareCallback(boolean succ, DCErrorCode error) {
        if (prepareCallback == null) {
            return;
        }

        ThreadTools.runOnUiThread(new ProvisionCallbackNotifier(this, succ, error));
    }

    /**
     * 上报配网成功事件
     */
    public void trackSuccProvision() {
        // Sends whatever trackParams holds now: null if startConfig never ran, empty after
        // stopConfig.
        DCTraceHelper.getTracker().sendEvent("ALP_provisionSuccess", trackParams);
    }

    public void prepareDeviceProvosion(Context context, DCPrepareParams params, IPrepareCallback callback) {
        ALog.d(tag, "prepareDeviceProvosion()" + params);
        if (params == null) {
            return;
        }

        this.prepareParams = params;


        // Same version rule as startConfig; only the P2P prepare takes the SSID.
        if (params.version == 2 && p2pSupport) {
            // p2p配网
            P2PProvision.getInstance().prepareProvision(context, params.ssid);

        } else {
            BroadcastProvision.getInstance().prepareProvision();
        }

        // Mode is Broadcast in both branches. A later startConfig with another mode therefore
        // calls stopConfig, which stops the prepare path when no configParams are set.
        mode = DCAliMode.Broadcast;
        this.prepareCallback = callback;
    }
}
