/*
 * Test action that keeps its pool thread busy for about five seconds, logging ten steps 500 ms
 * apart, then reports onComplete with a fixed string as data; stop does nothing.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alicloudconfig.business.action.IACPActionListner;
import com.aliyun.alink.linksdk.tools.ALog;

public class ACPDemoAction extends ACPAction {

    public ACPDemoAction() {
        super();
    }

    @Override
    public void start() {
        try {
            for (int i=0; i< 10; i++) {
                ALog.d("ACPDemoAction", "i = "+i);
                Thread.sleep(500);
            }

            if (listener != null) {
                listener.onActionStatus(id, IACPActionListner.ACPActionStatus.onComplete, "done from demo action!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {

    }
}
