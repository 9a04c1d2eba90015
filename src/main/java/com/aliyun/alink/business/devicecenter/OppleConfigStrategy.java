/*
 * Opple Wi-Fi provisioning in three stages chained by callbacks. startConfig validates, stores the
 * callback and params, and requests the user's known device MACs. MacListListener fills macList
 * and calls startProvision, which sends the SSID, password and int_ip through FTC_Service and
 * starts device discovery. DiscoverCallback then reports the first found MAC that is not in
 * macList, and the active flag makes later discovery results be ignored. callback, params,
 * ftcService and macList are shared across the stages, so startProvision depends on startConfig
 * having run.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCOppleConfigParams;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.linksdk.tools.ALog;
import com.app.opple.dao.DeviceDiscoveryManager;
import com.mxchip.ftc_service.FTC_Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OppleConfigStrategy implements ConfigStrategy {

    /**
     * Package-visible so MacListListener can report failures to the caller. It is set by
     * startConfig.
     */
    IConfigCallback callback;
    private Context context;
    private DCConfigParams params = null;
    private DeviceDiscoveryManager discoveryManager = null;//搜索

    private DeviceDiscoveryManager.IDiscoverCallback discoverCallback = null;

    private FTC_Service ftcService = null;
    /**
     * MACs already on the user's list. A found device that matches one of them is not reported.
     */
    ArrayList<String> macList = null;

    /**
     * Set true by startConfig. DiscoverCallback clears it after its first report and ignores
     * results while it is false.
     */
    private boolean active = false;

    public OppleConfigStrategy(Context context) {
        this.context = context;
        macList = new ArrayList<String>();
    }

    public boolean checkClass(IConfigCallback callback) {
        if (!AlinkHelper.isClassExist("com.aliyun.alink.business.alink.ALinkBusiness")) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_CLASS_NOT_FOUND().setMsg("need AlinkBusiness, import AlinkSDK"));
            return false;
        }
        if (!(AlinkHelper.isClassExist("com.mxchip.ftc_service.FTC_Service") && AlinkHelper.isClassExist("com.app.opple.dao.DeviceDiscoveryManager"))) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_CLASS_NOT_FOUND());
            return false;
        }
        return true;
    }

    public boolean checkParams(IConfigCallback callbck, DCConfigParams params) {
        if (!(params instanceof DCOppleConfigParams)) {
            AlinkHelper.onFailCallbck(callbck, DCErrorCode.PARAMS_ERROR().setMsg("params is not DCOppleConfigParams type"));
            return false;
        }
        // An int_ip of 0 is rejected here, before the MAC request or any transmission.
        if (((DCOppleConfigParams) params).int_ip == 0) {
            AlinkHelper.onFailCallbck(callbck, DCErrorCode.PARAMS_ERROR().setMsg("int_ip =0,ip address illegal"));
            return false;
        }
        return true;
    }

    @Override
    public void startConfig(final IConfigCallback callback, DCConfigParams params) {
        ALog.d("AlinkDC_OppleConfigStrategy", "startConfig(),configParams=" + params);
        if (!checkClass(callback) || !checkParams(callback, params)) {
            return;
        }
        // Fetched before the MAC request goes out, so that startProvision can use it later from
        // the listener.
        ftcService = FTC_Service.getInstence();
        this.callback = callback;
        this.params = params;

        active = true;
        // Asynchronous: provisioning continues in MacListListener.onSuccess, not here.
        loadDeviceMacList();
    }


    @Override
    public void stopConfig() {
        ALog.d("AlinkDC_OppleConfigStrategy", "stopConfig(),call");
        try {
            this.active = true;
            if (this.ftcService != null) {
                ALog.d("AlinkDC_OppleConfigStrategy", "stopConfig(),stop");
                this.ftcService.stopTransmitting();
            }

            if (this.discoveryManager != null) {
                this.discoveryManager.stopDiscover();
            }
            ALog.d("AlinkDC_OppleConfigStrategy", "config stopped success.");
        } catch (Exception e) {
            ALog.e("AlinkDC_OppleConfigStrategy", "stopConfig(),error," + e);
        }
    }

    /**
     * Called by MacListListener after macList is refilled. It needs the ftcService, params and
     * callback set by startConfig.
     */
    final void startProvision() {
        ALog.d("AlinkDC_OppleConfigStrategy", "startDevProvision(),call,params=" + params);
        try {
            ALog.d("AlinkDC_OppleConfigStrategy", "startConfig(),stop firstly");
            // Any transmission still running is stopped before the new settings are sent.
            this.ftcService.stopTransmitting();
            ALog.d("AlinkDC_OppleConfigStrategy", "startConfig(),[ftc] call FTC interface");
            FtcListener ftcListener = new FtcListener(this);
            this.ftcService.transmitSettings(params.ssid, params.password, ((DCOppleConfigParams) params).int_ip, ftcListener);
            // The discovery manager is created once and reused on later runs; only startDiscover
            // is repeated.
            if (discoveryManager == null) {
                discoverCallback = new DiscoverCallback();
                discoveryManager = new DeviceDiscoveryManager(discoverCallback, context);
            }
            discoveryManager.startDiscover();
        } catch (Exception e) {
            ALog.d("AlinkDC_OppleConfigStrategy", "startConfig(),error," + e);
            e.printStackTrace();
            // On failure, transmission and discovery are stopped before CONFIG_ERROR goes to the
            // caller.
            stopConfig();
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR().setMsg("opple config error," + e));
        }
    }

    //================================================================================================
    private void loadDeviceMacList() {
        // The result of this request arrives in MacListListener, which either calls startProvision
        // or reports a failure.
        DevicesByUserRequest dbur = new DevicesByUserRequest();
        MTopBusiness mtopBiz = new MTopBusiness(new MacListListener(this));
        mtopBiz.request(dbur, null);
    }

    //发现设备回调
    class DiscoverCallback implements DeviceDiscoveryManager.IDiscoverCallback {

        @Override
        public void fail(String paramString) {
            ALog.d("AlinkDC_OppleConfigStrategy", "OppleDiscovery,fail(),msg = " + paramString);
            // Reported to the caller whatever the active state is.
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_FAILURE().setMsg("Opple fail:"
                    + paramString));
        }

        @Override
        public void success(List<String> paramList) {
            if (!active) return;
            ALog.d("AlinkDC_OppleConfigStrategy", "OppleDiscovery,success(),list = " + paramList.toString());
            for (String devMacTemp : paramList) {
                // A MAC is skipped if the list holds it as given or uppercased. For example, found
                // "aa:bb" is skipped when the list holds "AA:BB" or "aa:bb", but it is reported
                // when the list holds "Aa:Bb".
                if (!macList.contains(devMacTemp.toUpperCase()) && !macList.contains(devMacTemp)) {
                    Map map = new HashMap();
                    // The reported MAC is always uppercased, whatever case discovery returned.
                    map.put("mac", devMacTemp.toUpperCase());
                    AlinkHelper.onSuccCallback(map, callback);
                    // Cleared together with the break, so exactly one MAC is reported from this
                    // list and later success calls return early.
                    active = false;
                    break;
                }
            }
        }
    }//end of DiscoverCallback
}
