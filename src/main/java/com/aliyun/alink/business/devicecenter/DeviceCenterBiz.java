/*
 * Entry point for network provisioning and device authentication, reached through getInstance().
 * prepareDeviceConfig and startDeviceConfig validate their input, then hand a configuration
 * strategy to a ConfigStrategyContext, which the class creates on first use and keeps in
 * configManager. startDeviceConfig chooses that strategy from params.type. authDevice runs at most
 * one DeviceAuthBusiness session against a device found through LocalDeviceBusiness.
 * stopDeviceConfig stops the running strategy, drops the context and cancels any flagged auth
 * session. Bad input and caught exceptions go to the callback through AlinkHelper.onFailCallbck
 * with a DCErrorCode, and are never rethrown.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.business.devicecenter.deviceauth.IDeviceAuthListener;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCPrepareParams;
import com.aliyun.alink.linksdk.tools.ALog;

public class DeviceCenterBiz implements IDeviceCenterBiz{
    /**
     * Null until prepareDeviceConfig or startDeviceConfig runs. stopDeviceConfig sets it back to
     * null, so the next call builds a new context.
     */
    private ConfigStrategyContext configManager = null;
    /**
     * Strategy built by the latest startDeviceConfig from params.type.
     */
    private ConfigStrategy deviceConfig = null;
    /**
     * Session created by authDevice. It is kept after it ends so DeviceAuthBusiness.isDestroyed
     * can be asked about it on the next call.
     */
    private DeviceAuthBusiness authBusiness = null;
    /**
     * Guards authDevice so only one auth session runs; a finished session no longer blocks it.
     */
    private boolean authInProgress = false;

    private DeviceCenterBiz(){

    }

    private static DeviceCenterBiz instance;

    /**
     * 实例
     */
    public static DeviceCenterBiz getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both passed the first check from each
        // constructing one.
        if (instance == null) {
            synchronized (DeviceCenterBiz.class) {
                if (instance == null) {
                    instance = new DeviceCenterBiz();
                }
            }
        }
        return instance;
    }

    /**
     * 提前请求,获取设备信息
     *
     */
    @Override
    public void prepareDeviceConfig(Context context, DCPrepareParams params, IPrepareCallback callback){
        ALog.d("AlinkDC_DeviceCenterBiz", "prepareDeviceConfig(),call," + params);
        // Only Alibaba type in Broadcast mode with version 1 or 2 passes. For example, version 3
        // fails with PARAMS_ERROR before anything is prepared. params is checked for null first,
        // so short-circuiting keeps the later checks from dereferencing it.
        if(params==null || !params.type.equals(DCType.Alibaba)|| !params.mode.equals(DCAliMode.Broadcast)|| (params.version!=1 && params.version!=2) ){
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR());
            return;
        }

        try {
            AlinkDeviceConfigBiz.getInstance().prepareDeviceProvosion(context, params, callback);
            // An existing context is reused, and its strategy is replaced with an
            // AlibabaConfigStrategy built without a context.
            if(configManager==null) configManager = new ConfigStrategyContext();
            configManager.setStrategy(new AlibabaConfigStrategy());
            if(callback!=null) callback.onSuccess();
        } catch (Exception e) {
            ALog.d("AlinkDC_DeviceCenterBiz", "prepareDeviceConfig(),error" + e);
            AlinkHelper.onFailCallbck(callback, DCErrorCode.AUTH_ERROR().setMsg(e.toString()));
        }
    }

    /**
     * 开始配网
     * @param context
     * @param params
     * @param callback
     */
    @Override
    public void startDeviceConfig(Context context, DCConfigParams params, IConfigCallback callback) {
        ALog.d("AlinkDC_DeviceCenterBiz", "startDeviceConfig(),call," + params);
        // The checks run in order, and the first missing value sets the message. With both context
        // and ssid null, the callback gets "context is empty".
        if (params == null) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("params is empty"));
            return;
        }
        if (context == null) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("context is empty"));
            return;
        }
        if (params.type == null) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("type of ConfigParams is empty"));
            return;
        }
        if (params.ssid == null) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("ssid of ConfigParams is empty"));
            return;
        }
        if(configManager==null) configManager = new ConfigStrategyContext();

        // Each call builds a new strategy object. Every case passes the context to its constructor
        // except MXChip.
        switch (params.type) {
            case Alibaba:
                deviceConfig = new AlibabaConfigStrategy(context);
                break;
            case MXChip:
                deviceConfig = new MxchipConfigStrategy();
                break;
            case HF:
                deviceConfig = new HFConfigStrategy(context);
                break;
            case XK:
                deviceConfig = new KonkeConfigStrategy(context);
                break;
            case DL:
                deviceConfig = new DLConfigStrategy(context);
                break;
            case Midea:
                deviceConfig = new MideaConfigStrategy(context);
                break;
            case Wiimu:
                deviceConfig = new WiimuConfigStrategy(context);
                break;
            case Opple:
                deviceConfig = new OppleConfigStrategy(context);
                break;
            case ACP:
                deviceConfig = new AliCloudConfigStrategy(context);
                break;
        }
        configManager.setStrategy(deviceConfig);

        // Exceptions thrown from startConfig during this call are caught and reported as
        // SYSTEM_ERROR with the exception text appended to "startConfig(),".
        try {
            configManager.startConfig(callback, params);
        } catch (Exception e) {
            ALog.d("AlinkDC_DeviceCenterBiz", "startDeviceConfig(),error," + e);
            e.printStackTrace();
            AlinkHelper.onFailCallbck(callback, DCErrorCode.SYSTEM_ERROR().setMsg("startConfig()," + e));
        }

    }

    /**
     * 停止配网频道扫描
     */
    @Override
    public void stopDeviceConfig() {
        ALog.d("AlinkDC_DeviceCenterBiz", "stopDeviceConfig(),call");
        // The running strategy is stopped before the reference is dropped. The next prepare or
        // start call then gets a fresh context.
        if (configManager != null) {
            configManager.stopConfig();
            configManager = null;
        }
        // A session is cancelled only while flagged as running. Clearing the flag lets a later
        // authDevice start a new one.
        if (authInProgress && authBusiness != null) {
            authBusiness.cancel();
            authInProgress = false;
        }
    }
    /**
     * 请求认证
     * @param userToken 用户ID
     * @param listener 认证结果监听器
     */
    public void authDevice(String deviceAp, String userToken, IDeviceAuthListener listener) {
        Log.d("AlinkDC_DeviceCenterBiz", "authDevice: call,flag = " + authInProgress);
        // A request that arrives while a live session runs is dropped silently, and its listener
        // is never called.
        if (authInProgress && !DeviceAuthBusiness.isDestroyed(authBusiness)) {
            return;
        }
        // deviceAp must match a device known locally; an unknown one is reported as a params error.
        DeviceInfo deviceInfo = LocalDeviceBusiness.getInstance()
                .getDevice(deviceAp);
        if (deviceInfo == null) {
            Log.d("AlinkDC_DeviceCenterBiz", "authDevice: unknown device " + deviceAp);
            if (listener != null) {
                listener.onFailure(DCErrorCode.PARAMS_ERROR().setMsg("device not found," + deviceAp));
            }
            return;
        }
        // The flag is set only after the device lookup succeeds, so a failed lookup does not block
        // later requests.
        authInProgress = true;
        authBusiness = new DeviceAuthBusiness(deviceInfo.ip, deviceInfo.port);
        authBusiness.setUserToken(userToken);
        // The token and listener are set on the session before start() is called.
        authBusiness.setListener(listener, true);
        authBusiness.start();
    }

    /**
     * Returns what AlinkHelper.getWifiSsid reports for this context.
     */
    public String getCurrentSsid(Context context){
        return AlinkHelper.getWifiSsid(context);
    }
}
