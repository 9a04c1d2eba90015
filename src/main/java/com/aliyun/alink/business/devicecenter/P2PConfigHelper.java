/*
 * Drives the Wi-Fi Direct manager over one channel opened with the application context. exposeData
 * replaces the local services with a single DNS-SD record and starts peer discovery.
 * stopExposeData clears the record and stops discovery. reportError turns a failure into a
 * CONFIG_FAILURE delivered through the device config biz.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposes the Wi-Fi credentials over Wi-Fi Direct: a DNS-SD local service carrying them, made
 * visible by peer discovery, until stopExposeData.
 */
public class P2PConfigHelper {
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;

    public P2PConfigHelper(Context context) {
        manager = (WifiP2pManager) context.getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel is bound to the main looper, so framework callbacks for it arrive on the
        // main thread.
        channel = manager.initialize(context.getApplicationContext(), Looper.getMainLooper(), null);
    }

    public void exposeData(String ssid, String password) {
        Map<String, String> record = new HashMap<String, String>();
        // A null ssid leaves that key out, while passwd is always present and empty when null.
        // prepareProvision passes a null password, which gives {ssid, passwd:""}.
        if (ssid != null) {
            record.put("ssid", ssid);
        }
        record.put("passwd", password == null ? "" : password);
        // Clearing first keeps a single record registered when exposeData runs again. The null
        // listeners mean none of these results are reported.
        manager.clearLocalServices(channel, null);
        manager.addLocalService(channel, WifiP2pDnsSdServiceInfo.newInstance("alink", "_alinkprovision._udp", record), null);
        manager.discoverPeers(channel, null);
    }

    public void stopExposeData() {
        manager.clearLocalServices(channel, null);
        manager.stopPeerDiscovery(channel, new P2pStopDiscoverListener(this));
    }

    public void reportError(String msg) {
        ALog.d("AlinkDC_AlinkP2PProvosion", "reportError()," + msg);
        // A message busy reaches the callback as CONFIG_FAILURE with msg "p2p busy".
        AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(false, null, DCErrorCode.CONFIG_FAILURE().setMsg("p2p " + msg));
    }
}
