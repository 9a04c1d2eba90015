/*
 * Runnable that calls getDevicesInfo on the discovery scanner of the given provision, so the call
 * runs on whichever thread executes the task rather than on the caller's.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;

public class GetDevicesInfoTask implements Runnable {
    final AlinkPhoneAPProvision provision;

    public GetDevicesInfoTask(AlinkPhoneAPProvision provision) {
        this.provision = provision;
    }

    @Override
    public void run() {
        AlinkPhoneAPProvision.getDiscoveryScanner(this.provision).getDevicesInfo();
    }
}
