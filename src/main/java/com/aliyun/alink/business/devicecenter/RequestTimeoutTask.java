/*
 * Timer task that, when it fires, posts result 6 with the message req_timeout to the provision's
 * handler; this is the same code posted for a failed switch reply.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;

import java.util.TimerTask;

public class RequestTimeoutTask extends TimerTask {
    final AlinkPhoneAPProvision provision;

    public RequestTimeoutTask(AlinkPhoneAPProvision provision) {
        this.provision = provision;
    }

    @Override
    public void run() {
        AlinkPhoneAPProvision.getHandler(this.provision).postResult(6, "req_timeout");
    }
}
