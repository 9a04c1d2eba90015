/*
 * Runnable that calls getWiFiList on the unicast scanner of the given provision, so the call runs
 * on whichever thread executes the task rather than on the caller's.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;

public class GetWifiListTask implements Runnable {
    final AlinkPhoneAPProvision provision;

    public GetWifiListTask(AlinkPhoneAPProvision provision) {
        this.provision = provision;
    }

    @Override
    public void run() {
        AlinkPhoneAPProvision.getUnicastScanner(this.provision).getWiFiList();
    }
}
