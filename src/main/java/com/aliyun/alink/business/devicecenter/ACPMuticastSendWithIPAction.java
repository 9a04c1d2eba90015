/*
 * Sends Base64-decoded packets to a list of addresses over and over until stop is called. Each
 * round walks IPs in order, points the MulticastUdpSocket at IPs[i] and Ports[i] (or defaultPort
 * when Ports is absent), sends packets[i] and then sleeps interval milliseconds.
 */
package com.aliyun.alink.business.devicecenter;

import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.aliyun.alink.linksdk.tools.ALog;

public class ACPMuticastSendWithIPAction extends ACPAction {
    private MulticastUdpSocket sender = null;
    private boolean running = false;
    private int interval = 0;
    private int defaultPort = 10000;
    private int defaultPacket = 0;
    private JSONArray ips = null;
    private JSONArray ports = null;
    private JSONArray packets = null;

    public ACPMuticastSendWithIPAction() {
        super();
    }

    @Override
    public void start() {
        ALog.d("ACPMuticastSendWithIPAction", "onStart()");
        parseParams();
        // Without IPs nothing is sent and start returns at once.
        if (ips == null) {
            return;
        }
        // running keeps a second start on the same instance out of the loop; stop clears it, and
        // the loop ends after the current round finishes.
        if (!running) {
            running = true;
            sender = new MulticastUdpSocket();
            while (running) {
                try {
                    ALog.d("ACPMuticastSendWithIPAction", "onStart(),send data one time.");
                    for (int i = 0; i < ips.size(); i++) {
                        sender.reconfigure((String) ips.get(i), (ports != null) ? (Integer) ports.get(i) : defaultPort);
                        byte[] data = Base64.decode(packets.getString(i), Base64.DEFAULT);
                        sender.send(data);
                        Thread.sleep(interval);
                    }
                } catch (Exception e) {
                    ALog.d("ACPMuticastSendWithIPAction", "onStart(),error");
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    private void parseParams() {
        try {
            interval = params.getIntValue("interval");
            // When params omit defaultPort, getIntValue gives 0, replacing the initial 10000.
            defaultPort = params.getIntValue("defaultPort");
            defaultPacket = params.getIntValue("defaultPacket");
            ips = params.getJSONArray("IPs");
            ports = params.getJSONArray("Ports");
            packets = params.getJSONArray("packets");
        } catch (Exception e) {
            ALog.d("ACPMuticastSendWithIPAction", "configParams(),error");
            e.printStackTrace();
        }
    }
}
