/*
 * Listens for UDP broadcasts on the port from params and, through BroadcastRecvCallbackAdapter,
 * hands each packet to the listener as an onExecution status with the raw bytes as data; stop ends
 * receiving.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;

public class ACPBroadcastRecvAction extends ACPAction {
    private int port = 0;
    private BroadcastUdpSocket receiver = null;
    private boolean running = false;

    public ACPBroadcastRecvAction() {
        super();
    }

    @Override
    public void start() {
        ALog.d("ACPBroadcastRecvAction", "onStart()");

        readPort();

        receiver = new BroadcastUdpSocket(port, new BroadcastRecvCallbackAdapter(this));
        receiver.startReceiving();
    }

    @Override
    public void stop() {
        if (receiver != null) {
            receiver.stopReceiving();
        }
    }

    private void readPort() {
        try {
            // A missing port yields 0 from getIntValue.
            port = params.getIntValue("port");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
