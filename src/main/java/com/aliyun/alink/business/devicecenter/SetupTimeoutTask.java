/*
 * Timer task that, when it fires, posts result 7 with no payload to the provision's handler.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;

import java.util.TimerTask;

public class SetupTimeoutTask extends TimerTask {
    final AlinkPhoneAPProvision provision;

    public SetupTimeoutTask(AlinkPhoneAPProvision provision) {
        this.provision = provision;
    }

    @Override
    public void run() {
        AlinkPhoneAPProvision.getHandler(this.provision).postResult(7, null);
    }
}
