/*
 * Shares one P2PConfigHelper behind a lazily made singleton. prepareProvision exposes only the
 * SSID, with an empty password. startProvision starts ProvisionReceiver and then exposes SSID and
 * password. stopProvision withdraws the record while a run is marked active.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.linksdk.tools.ALog;

/**
 * Alibaba broadcast provisioning version 2: the credentials go out over Wi-Fi Direct and the
 * device's notice comes back through ProvisionReceiver.
 */
public class P2PProvision {
    private static P2PProvision instance;
    private P2PConfigHelper helper;
    private boolean running = false;

    public static P2PProvision getInstance() {
        if (instance == null) {
            instance = new P2PProvision();
        }
        return instance;
    }

    public void prepareProvision(Context context, String ssid) {
        ALog.d("AlinkDC_AlinkP2PProvosion", "prepareProvision()");
        // The helper is built from the first context given and reused by later calls, whatever
        // context they pass.
        if (helper == null) {
            helper = new P2PConfigHelper(context);
        }
        helper.exposeData(ssid, null);
        running = true;
    }

    public void startProvision(Context context, String ssid, String password) {
        ALog.d("AlinkDC_AlinkP2PProvosion", "startProvision()");
        if (helper == null) {
            helper = new P2PConfigHelper(context);
        }
        // The receiver is started before the credentials go out, so it is already up when a device
        // can answer.
        ProvisionReceiver.getInstance().startReceiving(context);
        helper.exposeData(ssid, password);
        running = true;
    }

    public void stopProvision() {
        ALog.d("AlinkDC_AlinkP2PProvosion", "stopProvision()");
        // The running flag keeps a second stop, or a stop before any expose, from touching the P2P
        // manager.
        if (running && helper != null) {
            helper.stopExposeData();
        }
        running = false;
    }
}
