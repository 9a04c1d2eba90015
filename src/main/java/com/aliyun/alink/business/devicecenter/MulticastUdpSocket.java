/*
 * Keeps one multicast socket, made on the first reconfigure and reused after that. Later
 * reconfigure calls only change the target, and a failed name lookup keeps the previous group and
 * port.
 */
package com.aliyun.alink.business.devicecenter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Sends ACP packets to one multicast group and port at a time.
 */
public class MulticastUdpSocket {
    private MulticastSocket socket;
    private InetAddress address;
    private int port;

    public void reconfigure(String ip, int port) throws IOException {
        if (socket == null) {
            socket = new MulticastSocket();
        }
        this.address = InetAddress.getByName(ip);
        this.port = port;
    }

    public void send(byte[] data) throws IOException {
        // Needs a reconfigure first, since socket, address and port are all unset before one.
        socket.send(new DatagramPacket(data, data.length, address, port));
    }
}
