/*
 * Sends the encoded frame in repeated rounds until running or sending is false. Each byte goes out
 * as a packet length, with marker packets before the frame and after every 8 bytes. The fake flag
 * drops the markers and the checksum.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramSocket;
import java.net.InetAddress;

class SendTask
        implements Runnable {
    final BroadcastProvision provision;

    SendTask(final BroadcastProvision provision) {
        this.provision = provision;
    }

    @Override
    public void run() {
        ALog.d("AlinkDC_AlinkBroadcastProvision", "send!");
        try {
            provision.broadcastAddress = InetAddress.getByName(NetworkUtil.getBroadcastIp());

            provision.socket = new DatagramSocket();
            provision.socket.setBroadcast(true);
            provision.socket.setReuseAddress(true);

            while ((provision.running) && (provision.sending)) {
                // Reads the system property each round and falls back to 50000; sequence restarts
                // at 0, so the first packet goes to port + 1.
                provision.targetPort = Integer.getInteger("alink.broadcast.port", 50000);
                provision.sequence = 0;

                if (!provision.fake) {
                    provision.sendPacket(1248);
                    provision.sendPacket(1248);
                    provision.sendPacket(1248);
                    provision.sendPacket(1248);
                    provision.sendPacket(1248);
                    provision.sendPacket(1248);
                }

                // In fake mode, the last two bytes, the checksum, are left out.
                int frameLen = provision.frame[0];
                if (provision.fake) {
                    frameLen -= 2;
                }
                int i = 2;
                int group = 0;
                for (int idx = 0; idx < frameLen; idx++) {
                    // The multiplier cycles 2..9, so a byte value v at position idx goes out as
                    // length (2 + idx%8)*128 + v; for example, 10 at idx 0 gives 266.
                    int value = i * 128 + (provision.frame[idx] & 0xFF);
                    provision.sendPacket(value);
                    if (idx % 8 == 7) {
                        group++;
                        // After every 8 bytes, two packets of length 992 + group are sent, so the
                        // first group gives 993.
                        int seed = group + 992;
                        if (!provision.fake) {
                            provision.sendPacket(seed);
                            provision.sendPacket(seed);
                        }
                        if (!provision.running) {
                            break;
                        }
                    }
                    i++;
                    if (i == 10) {
                        i = 2;
                    }
                }
                if (!provision.running) {
                    break;
                }
                Thread.sleep(provision.loopDelay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every exit path, then clears sending so startSending can launch a new thread.
        if ((provision.socket != null) && (!provision.socket.isClosed())) {
            provision.socket.close();
        }
        provision.sending = false;
    }
}
