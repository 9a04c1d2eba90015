/*
 * Process-wide entry point for cloud-driven provisioning. startProvision stores model, ssid and
 * pwd for actions to read through getParam, creates a fresh ACPActionsManager and runs
 * ProvisionRunnable on a new thread, which fetches the protocol from guideUrl and drives that
 * manager; stopProvision stops it.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.Map;

public class ACloudProvisionEngine {

    private static ACloudProvisionEngine instance = null;

    /**
     * The system property alink.acp.guide.url overrides the default base URL.
     */
    final String guideUrl = System.getProperty("alink.acp.guide.url", "https://iot.aliyun.com/device/network/guide");
    ProvisionListener listener;
    ACPActionsManager actionsManager = null;
    private Map<String, Object> params = new HashMap<>();

    public ACloudProvisionEngine() {
    }

    /**
     * Created lazily, without locking, on the first call.
     */
    public static ACloudProvisionEngine getInstance() {
        if (instance == null) {
            instance = new ACloudProvisionEngine();
        }
        return instance;
    }

    public void setListener(ProvisionListener listener) {
        this.listener = listener;
    }

    public String getParam(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // Values are stored as Object but read back as String.
        return (String) params.get(key);
    }

    /**
     * 开始配网.
     */
    public void startProvision(Context mAppContext, String ssid, String password, final String model) {
        // Bad arguments are only logged; provisioning still starts.
        if (mAppContext == null || TextUtils.isEmpty(ssid)) {
            ALog.e("ACloudProvisionEngine", "startProvision bad params!");
        }

        params.put("model", model);
        params.put("ssid", ssid);
        params.put("pwd", password);

        actionsManager = new ACPActionsManager();

        Thread provThread = new Thread(new ProvisionRunnable(this, model));
        provThread.start();
    }

    /**
     * 停止配网流程。
     */
    public void stopProvision() {
        ALog.d("ACloudProvisionEngine", "stopProvision()");
        actionsManager.stop();
    }

}
