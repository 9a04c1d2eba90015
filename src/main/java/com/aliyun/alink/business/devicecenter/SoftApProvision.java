/*
 * Drives SoftAP provisioning on the phone's Wi-Fi. startProvision records the home network's SSID
 * and password and the SSID prefix to look for, then starts SoftApProvisionTask on a new thread.
 * connectToAp scans for an open network whose SSID starts with the prefix (alink_ by default) and
 * joins the first one found. connectAgain rejoins that network from its saved configuration. stop
 * and restoreWifi move the phone back to the home network unless it is already connected there.
 * The running flag is checked inside connectToAp, so stop can abort a connect partway through a
 * scan.
 */
package com.aliyun.alink.business.devicecenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class SoftApProvision {
    private static SoftApProvision instance;
    private Context context;
    private String customPrefix;
    String ssid;
    private Timer scanTimer;
    long lastScanTime;
    public final String gatewayIp;
    int connectAttempts;
    boolean apFound;
    public final String placeholder;
    boolean running;
    boolean ready;
    String targetSsid;
    WifiConfiguration savedConfig;
    Map<String, Object> stateMap;
    NetworkUtil wifiHelper;
    String password;

    private SoftApProvision() {
        super();
        this.placeholder = "";
        this.gatewayIp = System.getProperty("alink.softap.ip", "172.31.254.250"); // runs and tests: 127.0.0.1
        this.running = false;
        this.ready = false;
        this.apFound = false;
        this.lastScanTime = -1L;
        this.connectAttempts = 0;
        this.savedConfig = null;
        this.stateMap = new HashMap<String, Object>();
    }

    public static SoftApProvision getInstance() {
        if(SoftApProvision.instance == null) {
            SoftApProvision.instance = new SoftApProvision();
        }

        return SoftApProvision.instance;
    }

    @TargetApi(value=Build.VERSION_CODES.JELLY_BEAN_MR1) public void startProvision(Context context, String ssid, String password, String prefix) {
        // Ignored while a run is active, so only one task thread runs at a time.
        if(this.running) {
            return;
        }

        if(this.wifiHelper == null) {
            this.wifiHelper = new NetworkUtil(context.getApplicationContext());
        }

        this.context = context;
        this.running = true;
        this.apFound = false;
        this.ready = false;
        this.ssid = ssid;
        this.password = password;
        this.customPrefix = prefix;
        this.scanTimer = new Timer();
        // -1 turns off the stale-scan check in connectToAp until a scan time is recorded.
        this.lastScanTime = -1L;
        new Thread(new SoftApProvisionTask(this, context)).start();
    }

    public void stop() {
        this.running = false;
        if(this.wifiHelper == null) {
            return;
        }

        this.restoreWifi();
    }

    @TargetApi(value=Build.VERSION_CODES.JELLY_BEAN_MR1) final void connectToAp() {
        // The attempt count is never reset by startProvision, so it keeps counting across runs.
        ++this.connectAttempts;
        StringBuilder logBuilder = new StringBuilder();
        ALog.d("AlinkDC_AlinkSoftAPProvision", logBuilder.append("connectToAp()").append(this.connectAttempts).toString());
        List<ScanResult> results = this.wifiHelper.getScanResults();
        this.apFound = false;
        String prefix = "alink_";
        if(!TextUtils.isEmpty(this.customPrefix)) {
            prefix = this.customPrefix;
        }

        int i = 0;
        while(i < results.size() && (this.running)) {
            String scanSsid = results.get(i).SSID;
            String capabilities = results.get(i).capabilities;
            StringBuilder scanBuilder = new StringBuilder();
            ALog.d("AlinkDC_AlinkSoftAPProvision", scanBuilder.append("ssid=").append(scanSsid).append(" capabilities = ").append(capabilities).toString());
            int isNewScan = 1;
            // On the first four attempts only, on API 17 and above, and once lastScanTime is set,
            // results older than lastScanTime are skipped. For example, lastScanTime 1000 and
            // timestamp 900 give 900 - 1000 < 0, so the result is skipped. From the fifth attempt
            // on, any result is accepted.
            if(this.connectAttempts < 5) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if(this.lastScanTime != -1) {
                        long scanTime = results.get(i).timestamp;
                        scanBuilder = new StringBuilder();
                        ALog.d("AlinkDC_AlinkSoftAPProvision", scanBuilder.append("cur SSID timestamp=").append(scanTime).toString());
                        if(scanTime - this.lastScanTime < 0) {
                            ALog.d("AlinkDC_AlinkSoftAPProvision", "cur scan is old");
                            isNewScan = 0;
                        }
                    }
                }
            }

            if(!scanSsid.startsWith(prefix)) {
                ++i;
                continue;
            }

            if(isNewScan == 0) {
                ++i;
                continue;
            }

            // Only open networks qualify: capabilities that mention WPA or WEP in either case are
            // skipped. The first match sets apFound and targetSsid and ends the scan. With no
            // match, apFound stays false.
            if(!capabilities.contains("WPA") && !capabilities.contains("wpa") && !capabilities.contains("WEP") && !capabilities.contains("wep")) {
                this.apFound = true;
                this.targetSsid = scanSsid;
                if(this.running) {
                    WifiConfiguration config = this.wifiHelper.createWifiConfig(this.targetSsid, "", NetworkUtil.SECURITY_NONE);
                    this.wifiHelper.connectWifi(config);
                }

                return;
            }

            ++i;
        }
    }

    final void connectAgain() {
        ALog.d("AlinkDC_AlinkSoftAPProvision", "connectAgain()");
        // Relies on targetSsid set by an earlier successful connectToAp. If the system has no
        // saved configuration for it, the method only logs.
        WifiConfiguration config = this.wifiHelper.findWifiConfig(this.targetSsid);
        if(config == null) {
            StringBuilder logBuilder = new StringBuilder();
            ALog.d("AlinkDC_AlinkSoftAPProvision", logBuilder.append("cannot found config for SSID=").append(this.targetSsid).toString());
            return;
        }

        this.wifiHelper.connectWifi(config);
    }

    public void restoreWifi() {
        ALog.d("AlinkDC_AlinkSoftAPProvision", "restoreWifi()");
        if(!this.needRestoreWifi().booleanValue()) {
            return;
        }

        // A configuration saved before switching is preferred. Otherwise the system's saved entry
        // for the home SSID is used. With neither, the phone is left where it is.
        WifiConfiguration config = this.savedConfig;
        if(config == null) {
            config = this.wifiHelper.findWifiConfig(this.ssid);
        }

        if(config == null) {
            StringBuilder logBuilder = new StringBuilder();
            ALog.d("AlinkDC_AlinkSoftAPProvision", logBuilder.append("cannot found config for SSID=").append(this.ssid).toString());
            return;
        }

        this.wifiHelper.connectWifi(config);
    }

    public Boolean needRestoreWifi() {
        ALog.d("AlinkDC_AlinkSoftAPProvision", "needRestoreWifi()");
        this.wifiHelper.updateConnectionInfo();
        String ssid = this.wifiHelper.getConnectionInfo().getSSID();
        // Android may report the SSID wrapped in double quotes, so both forms are accepted. For
        // example, for home, a connection SSID of "home" in quotes matches and no restore is
        // needed.
        if(ssid != null && ((ssid.equals("\"" + this.ssid + "\"") || (ssid.equals(this.ssid))))) {
            ALog.d("AlinkDC_AlinkSoftAPProvision", "dont need");
            return Boolean.valueOf(false);
        }

        ALog.d("AlinkDC_AlinkSoftAPProvision", "need");
        return Boolean.valueOf(true);
    }
}
