/*
 * Broadcasts Wi-Fi credentials as UDP broadcast packets whose lengths, not contents, carry the
 * encoded bytes. startProvision starts a ProvisionTask thread. That thread calls encodeFrame to
 * fill frame, then startSending to launch a SendTask, then switches selectMode between 1 and 2 to
 * change pacing. The sending and preparing threads read and write this singleton's package fields
 * (frame, socket, sequence, flags and delays) directly. prepareProvision runs a PrepareTask that
 * sends fixed-length packets until preparing is cleared. stopProvision clears running and
 * interrupts whichever threads are flagged as live, so their loops end.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class BroadcastProvision {

    private final int syncPacketLength = 1248;
    private final int dataPacketLength = 1248;
    private final int maxPacketLength = 1248;
    private final int broadcastPort = 50000;
    private final String broadcastAddressText = "255.255.255.255";
    /**
     * Pause after every packet in sendPacket, set by selectMode; the sender reads it per packet,
     * so a mode change takes effect on the next packet.
     */
    private long sleepTime;
    private int mode; // 0, 1 or 2, see selectMode

    /**
     * Pause after each full round of the SendTask loop.
     */
    long loopDelay;
    private long fastInterval = 10000L;
    private long slowInterval = 10000L;
    /**
     * How long ProvisionTask stays in each mode before switching; 10000 ms for both modes here.
     */
    long interval;
    private long frameDelay = 40L;
    private long fastFrameDelay = 20L;
    private long idleDelay = 100L;
    private long longDelay = 200L;
    private long noDelay = 0L;

    boolean running = false;
    boolean sending = false;
    boolean preparing = false;
    boolean fake = false;

    int targetPort;
    InetAddress broadcastAddress = null;
    DatagramSocket socket;
    private DatagramPacket packet = null;
    /**
     * Encoded frame: byte 0 is the total byte count including the two checksum bytes, and SendTask
     * reads it back as the number of bytes to send.
     */
    byte[] frame = new byte[128];
    /**
     * Its bytes are never set in this class; only the first length bytes go out. The largest
     * length SendTask asks for is 9*128+255 = 1407, which fits.
     */
    private byte[] buffer = new byte[1500];
    /**
     * Added to the target port by sendPacket, so consecutive packets go to consecutive ports.
     */
    int sequence = 0;
    /**
     * Set by packBits and read by buildHeader, so packBits must run before buildHeader for the
     * flag to match the SSID.
     */
    private boolean compressed = false;

    private static BroadcastProvision instance;

    private Thread prepareThread = null;
    private Thread sendThread = null;

    private BroadcastProvision() {
    }

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static BroadcastProvision getInstance() {
        if (instance == null) {
            instance = new BroadcastProvision();
        }
        return instance;
    }

    // When set, the sync packets and group markers are skipped and the checksum is not sent
    public void setFake(boolean flag) {
        fake = flag;
    }

    /**
     * Only interrupts a thread whose flag is still set; the SendTask loop also stops on its own
     * once it sees running is false.
     */
    public void stopProvision() {
        ALog.d("AlinkDC_AlinkBroadcastProvision", "stopProvison()");
        running = false;
        if (preparing) {
            prepareThread.interrupt();
        }
        if (sending) {
            sendThread.interrupt();
        }
    }

    /**
     * Ignored while a run is active. Otherwise it starts the receiver and hands the credentials to
     * a new ProvisionTask thread.
     */
    public void startProvision(Context context, String ssid, String pwd) {
        if (running) {
            return;
        }
        ALog.d("AlinkDC_AlinkBroadcastProvision", "startProvison()" + ",fake=" + fake);
        running = true;
        sending = false;
        preparing = false;

        ProvisionReceiver.getInstance().startReceiving(context);
        new Thread(new ProvisionTask(this, ssid, pwd)).start();
    }

    /**
     * Returns at once while a prepare thread is active; PrepareTask clears the flag when it ends.
     */
    public void prepareProvision() {
        if (preparing) {
            return;
        }

        ALog.d("AlinkDC_AlinkBroadcastProvision", "prepareProvision()" + ",ing");
        preparing = true;

        prepareThread = new Thread(new PrepareTask(this));
        prepareThread.start();

    }

    /**
     * Builds frame as header bytes, SSID bytes, password bytes shifted down by 32, then a
     * checksum. Any exception is only printed.
     */
    final void encodeFrame(String ssid, String pwd) {
        try {
            int pos = 4;

            byte[] bPwd = pwd.getBytes("UTF-8");
            if ((ssid != null) && (ssid.length() > 0)) {
                byte[] bSSID = packBits(ssid.getBytes("UTF-8"));
                // Length counts 4 header bytes plus 2 checksum bytes, e.g. 3 SSID and 5 password
                // bytes give 3+6+5 = 14.
                frame[0] = (byte) (bSSID.length + 6 + bPwd.length);
                frame[1] = buildHeader(true);
                frame[2] = (byte) bSSID.length;
                frame[3] = (byte) bPwd.length;
                for (int i = 0; i < bSSID.length; i++) {
                    frame[(pos++)] = bSSID[i];
                }
                for (int i = 0; i < bPwd.length; i++) {
                    frame[(pos++)] = (byte) ((bPwd[i] & 0xFF) - 32);
                }
            } else {
                // Without an SSID, the header is 3 bytes, so the length is password + 3 + 2.
                frame[0] = (byte) (bPwd.length + 5);
                frame[1] = buildHeader(false);
                frame[2] = (byte) bPwd.length;
                pos = 3;
                for (int i = 0; i < bPwd.length; i++) {
                    frame[(pos++)] = (byte) ((bPwd[i] & 0xFF) - 32);
                }
            }
            // 14-bit checksum split into two 7-bit bytes
            short sum = 0;
            // Sums every byte before the checksum. For example, a sum of 300 gives 300>>7 = 2 and
            // 300&0x7F = 44.
            for (int i = 0; i < pos; i++) {
                sum = (short) (sum + (frame[i] & 0xFF));
            }
            frame[pos] = (byte) (sum >> 7 & 0x7F);
            frame[(pos + 1)] = (byte) (sum & 0x7F);
            FrameCodec.encode(frame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only bytes 32..126; null or empty counts as printable.
     */
    private boolean isPrintable(final byte[] value) {
        if ((value == null) || (value.length == 0)) {
            return true;
        }
        for (int i = 0; i < value.length; i++) {
            int ch = value[i] & 0xFF;
            if ((ch < 32) || (ch > 126)) {
                return false;
            }
        }
        return true;
    }

    // Printable input is shifted down by 32; other input is repacked into 6-bit groups
    private byte[] packBits(final byte[] value) {
        if ((value == null) || (value.length == 0)) {
            return null;
        }
        byte[] b;
        if (isPrintable(value)) {
            compressed = false;
            b = new byte[value.length];
            for (int i = 0; i < value.length; i++) {
                b[i] = (byte) ((value[i] & 0xFF) - 32);
            }
        } else {
            compressed = true;
            // One slot per bit, least significant first, plus 7 spare zero slots so the last 6-bit
            // group never reads past the end.
            byte[] temp = new byte[value.length * 8 + 7];
            int idx = 0;
            for (int i = 0; i < value.length; i++) {
                temp[(idx++)] = (byte) (value[i] & 0x1);
                temp[(idx++)] = (byte) (value[i] >> 1 & 0x1);
                temp[(idx++)] = (byte) (value[i] >> 2 & 0x1);
                temp[(idx++)] = (byte) (value[i] >> 3 & 0x1);
                temp[(idx++)] = (byte) (value[i] >> 4 & 0x1);
                temp[(idx++)] = (byte) (value[i] >> 5 & 0x1);
                temp[(idx++)] = (byte) (value[i] >> 6 & 0x1);
                temp[(idx++)] = (byte) (value[i] >> 7 & 0x1);
            }
            // Rounds up to whole 6-bit groups. For example, 2 bytes = 16 bits give (16+5)/6 = 3
            // groups, the last padded with zeros.
            int nb = (value.length * 8 + 5) / 6;
            b = new byte[nb];
            for (int i = 0; i < nb; i++) {
                int bv = temp[(i * 6)] | temp[(i * 6 + 1)] << 1 | temp[(i * 6 + 2)] << 2 |
                        temp[(i * 6 + 3)] << 3 | temp[(i * 6 + 4)] << 4;
                b[i] = (byte) (bv | temp[(i * 6 + 5)] << 5);
            }
        }
        return b;
    }

    /**
     * Sets bit 0x1 when an SSID is present and bit 0x20 when packBits compressed it.
     */
    private byte buildHeader(boolean isUTF8) {
        byte header = new Byte((byte) 0);
        if (isUTF8) {
            header = (byte) (header | 0x1);
        }
        if (compressed) {
            header = (byte) (header | 0x20);
        }
        return header;
    }

    /**
     * Mode 1 sends fast (20 ms per packet, 200 ms between rounds); mode 2 sends slower (100 ms per
     * packet, no pause between rounds). Any value other than 0 or 1 falls back to mode 2.
     */
    void selectMode(int inputMode) {
        switch (inputMode) {
            case 0:
                mode = 0;
                loopDelay = this.longDelay;
                sleepTime = frameDelay;
                interval = fastInterval;
                break;
            case 1:
                mode = 1;
                loopDelay = this.longDelay;
                sleepTime = fastFrameDelay;
                interval = fastInterval;
                break;
            case 2:
                mode = 2;
                loopDelay = noDelay;
                sleepTime = idleDelay;
                interval = slowInterval;
                break;
            default:
                mode = 2;
                loopDelay = noDelay;
                sleepTime = idleDelay;
                interval = slowInterval;
        }
    }

    /**
     * Guarded by sending, so only one send thread runs at a time; SendTask clears the flag when it
     * exits.
     */
    final void startSending() {
        if (sending) {
            return;
        }
        sending = true;
        sendThread = new Thread(new SendTask(this));
        sendThread.start();
    }

    // The data is carried by the packet length; the port moves on with each packet
    void sendPacket(final int length)
            throws InterruptedException {
        try {
            // Wraps at 10000, so the port offset stays within 0..9999.
            sequence = ((sequence + 1) % 10000);
            packet = new DatagramPacket(buffer, length, broadcastAddress, this.targetPort + sequence);
            socket.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
            ALog.d("AlinkDC_AlinkBroadcastProvision", "UDP_SEND(),send data fail");
        }
        // Sleeps even after a failed send; an interrupt surfaces here as InterruptedException,
        // which ends the calling loop.
        Thread.sleep(sleepTime);
    }
}
