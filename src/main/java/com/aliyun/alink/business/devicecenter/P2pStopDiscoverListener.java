/*
 * Receives the outcome of a Wi-Fi P2P request. Success is only logged; failure is logged and
 * reported to the P2PConfigHelper as an error, and the reason code is ignored.
 */
package com.aliyun.alink.business.devicecenter;

import android.net.wifi.p2p.WifiP2pManager;

import com.aliyun.alink.linksdk.tools.ALog;

class P2pStopDiscoverListener implements WifiP2pManager.ActionListener {
    final P2PConfigHelper provision;

    P2pStopDiscoverListener(P2PConfigHelper provision) {
        this.provision = provision;
    }

    @Override
    public void onSuccess() {
        ALog.d("AlinkDC_AlinkP2PProvosion", "stopExposeData(),discoverPeers succ");
    }

    @Override
    public void onFailure(int reasonCode) {
        ALog.d("AlinkDC_AlinkP2PProvosion", "stopExposeData(),discoverPeers fail");
        this.provision.reportError("stop discover Fail");
    }
}
