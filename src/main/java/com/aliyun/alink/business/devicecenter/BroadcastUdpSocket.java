package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * Listens for UDP broadcasts on one port and hands each datagram to the listener.
 */
public class BroadcastUdpSocket {
    private final int port;
    private final ByteArrayListener listener;
    private DatagramSocket socket;
    private volatile boolean receiving;

    public BroadcastUdpSocket(int port, ByteArrayListener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void startReceiving() {
        receiving = true;
        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
            byte[] buf = new byte[2048];
            while (receiving) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                listener.onData(Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength()));
            }
        } catch (Exception e) {
            ALog.d("BroadcastUdpSocket", "receive stopped," + e);
        }
    }

    public void stopReceiving() {
        receiving = false;
        if (socket != null) {
            socket.close();
        }
    }
}
