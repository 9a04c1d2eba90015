/*
 * Connects the UDP receiver's byte callback to the action protocol: each packet goes, as raw
 * bytes, to the owning action's listener as an onExecution status under the action's id.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alicloudconfig.business.action.IACPActionListner;
import com.aliyun.alink.linksdk.tools.ALog;

class BroadcastRecvCallbackAdapter implements ByteArrayListener {
    final ACPBroadcastRecvAction action;

    BroadcastRecvCallbackAdapter(ACPBroadcastRecvAction recvAction) {
        action = recvAction;
    }

    @Override
    public void onData(byte[] data) {
        ALog.d("ACPBroadcastRecvAction", "onStart(),onReceived,dataStr = " + new String(data));
        if (action.listener != null) {
            action.listener.onActionStatus(action.id, IACPActionListner.ACPActionStatus.onExecution, data);
        }
    }
}
