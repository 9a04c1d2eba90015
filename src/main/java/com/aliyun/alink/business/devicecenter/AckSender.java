/*
 * Sends a provisioning acknowledgement to a device over UDP. The reply text is UTF-8 encoded and
 * the same packet is sent three times, 100 ms apart, from a fresh socket, so a single lost
 * datagram does not lose the ack.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class AckSender implements Runnable {
    final ProvisionReceiver owner;
    final InetAddress address;
    final String response;

    AckSender(ProvisionReceiver receiver, String text, InetAddress target) {
        owner = receiver;
        response = text;
        address = target;
    }

    @Override
    public void run() {
        try {
            byte[] bytes = response.getBytes("UTF-8");
            // The destination port comes from the alink.ack.port system property and falls back to
            // 65126 when the property is unset or not an integer.
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, Integer.getInteger("alink.ack.port", 65126));
            DatagramSocket socket = new DatagramSocket();
            socket.send(packet);
            Thread.sleep(100);
            socket.send(packet);
            Thread.sleep(100);
            socket.send(packet);
            Thread.sleep(100);
            StringBuilder logBuilder = new StringBuilder();
            ALog.d("AlinkDC_AlinkProvisionRecv", logBuilder.append("ack(),sent,3times,rsp=").append(response).toString());
            socket.close();
        }
        catch(Exception e) {
            ALog.d("AlinkDC_AlinkProvisionRecv", "ack(),error");
            e.printStackTrace();
        }
    }
}
