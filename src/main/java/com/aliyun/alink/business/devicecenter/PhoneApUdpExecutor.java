/*
 * Sends JSON requests over UDP to a device on port 65128, or on the port set by the
 * alink.phoneap.port system property, and hands received datagrams to a listener. getDevicesInfo
 * broadcasts a discovery request every two seconds, while getWiFiList and switchSsid each send one
 * datagram to the host through sendData. All of them and recvData share one socket, which
 * initSocket creates on first use and close drops. This lets recvData run on its own thread,
 * reading replies to requests sent from other threads.
 */
package com.aliyun.alink.business.devicecenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class PhoneApUdpExecutor {
    /**
     * Request templates: the placeholders _id_, _ssid_, _passwd_ and _encrypted_ are substituted
     * by plain string replacement at send time.
     */
    private final String getDeviceInfoRequest = "{\"method\":\"getDeviceInfo\"}";
    private final String getWifiListRequest = "{\"method\":\"getWifiList\", \"id\":\"_id_\"}";
    private final String switchApRequest = "{\"method\":\"switchAp\", \"ssid\":\"_ssid_\", \"passwd\":\"_passwd_\", \"encrypted\":\"_encrypted_\"}";

    private DatagramSocket socket;
    private String host = "";
    public int port = Integer.getInteger("alink.phoneap.port", 65128);
    private InetAddress address = null;
    private DatagramPacket packet = null;
    /**
     * Counter for wifi list request ids, created by the first getWiFiList; null means no request
     * has been sent yet.
     */
    private AtomicInteger wifiListId = null;

    public interface DataListener {
        void onDataReceived(final String data);
    }

    public PhoneApUdpExecutor() {
        this.host = NetworkUtil.getBroadcastIp(); // discovery scanner: checkConfig needs a host
    }

    public PhoneApUdpExecutor(String host) {
        this.host = host;
        // checkConfig throws on an empty host or an out-of-range port rather than returning false,
        // so a bad host fails here at construction.
        if (!checkConfig()) {
            return;
        }
    }

    private boolean checkConfig() {
        if (TextUtils.isEmpty(host)) {
            throw new RuntimeException("PhoneAPUDPExecutor,host empty");
        }

        if (port < 0 || port > 65535) {
            throw new RuntimeException("PhoneAPUDPExecutor,port error");
        }

        return true;
    }

    /**
     * Synchronized so that concurrent first calls from sending and receiving threads create only
     * one socket; once it exists, later calls return at once.
     */
    private synchronized void initSocket() {
        if (socket != null) {
            return;
        }

        ALog.d("PhoneAPUDPExecutor", "initSocket(),1");
        if (!checkConfig()) {
            return;
        }

        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            SocketAddress socketAddress = null;
            // Binding to null picks an ephemeral local port on the wildcard address;
            // setReuseAddress has to come before bind to take effect.
            socket.bind(socketAddress);
            // The 6000 ms receive timeout makes recvData wake up periodically instead of blocking
            // forever.
            socket.setSoTimeout(6000);

            ALog.d("PhoneAPUDPExecutor", "initSocket(),init done");
        } catch (Exception e) {
            ALog.d("PhoneAPUDPExecutor", "initSocket(),error" + e);
            // Socket failures escape as a RuntimeException, which is thrown outside the callers'
            // try blocks.
            throw new RuntimeException(e);
        }
    }

    /**
     * Nulls the socket so the next send or receive builds a new one. Closing it also makes a
     * blocked receive throw, which ends recvData's loop.
     */
    public void close() {
        if (socket != null) {
            socket.close();
        }
        socket = null;
        address = null;
        packet = null;
    }

    public void getDevicesInfo() {
        ALog.d("PhoneAPUDPExecutor", "getDevicesInfo");
        if (socket == null) {
            initSocket();
        }
        try {
            InetAddress addr = null;
            // Prefers the current broadcast address; the configured host is resolved only if that
            // address cannot be converted.
            String broadcastIp = NetworkUtil.getBroadcastIp();
            addr = NetworkUtil.toInetAddress(broadcastIp);
            if (addr != null) {
                ALog.d("PhoneAPUDPExecutor", "getDevicesInfo(), inetAddr = " + addr);
                this.address = addr;
            } else {
                ALog.d("PhoneAPUDPExecutor", "getDevicesInfo(),default host = " + this.host);
                this.address = InetAddress.getByName(this.host);
            }
            byte[] data = getDeviceInfoRequest.getBytes("UTF-8");
            packet = new DatagramPacket(data, data.length, this.address, this.port);
            // Repeats the discovery request every 2000 ms with no exit condition; the loop ends
            // only when sleep is interrupted, which the outer catch logs. Send failures are
            // logged, and the send is tried again on the next pass.
            while (true) {
                try {
                    socket.send(packet);
                    ALog.d("PhoneAPUDPExecutor", " getDevicesInfo send 1 time");
                } catch (Exception e) {
                    ALog.d("PhoneAPUDPExecutor", "getDevicesInfo(), send error, e" + e.toString());
                }
                Thread.sleep(2000);
            }
        } catch (Exception e) {
            ALog.d("PhoneAPUDPExecutor", "getDevicesInfo(),error," + e);
        }
    }

    public void getWiFiList() {
        ALog.d("PhoneAPUDPExecutor", "getWiFiList");
        if (wifiListId == null) {
            wifiListId = new AtomicInteger();
        }
        String convertedRequest = "";
        // Each call sends the next id, starting at 1, so replies can be matched to the newest
        // request; for example, the third call sends id 3.
        convertedRequest = getWifiListRequest.replace("_id_", "" + wifiListId.incrementAndGet());
        sendData(convertedRequest);
    }

    /**
     * Returns 0 before any getWiFiList call, otherwise the id last sent.
     */
    public int currentWifiListId() {
        if (wifiListId == null) {
            return 0;
        }
        return wifiListId.get();
    }

    public void switchSsid(String ssid, String password, String encrypted) {
        ALog.d("PhoneAPUDPExecutor", "switchSSID，ssid = " + ssid + ", encrypted =" + encrypted);
        String encryptedPassword = "";
        try {
            // An encrypted value of 1 selects the 256-bit form and 2 the 128-bit form; any other
            // value leaves encryptedPassword empty.
            if ("1".equals(encrypted)) {
                encryptedPassword = AesHelper.encryptPwd256(password);
            } else if ("2".equals(encrypted)) {
                encryptedPassword = AesHelper.encryptPwd128(password);
            }
        } catch (Exception e) {
            ALog.d("PhoneAPUDPExecutor", "AlinkAESHelper.encryptPWD error, e=" + e);
            encryptedPassword = "";
        }

        // Without an encrypted password the plain one is sent
        if (TextUtils.isEmpty(encryptedPassword)) {
            encrypted = "0";
        } else {
            password = encryptedPassword;
        }

        String convertedRequest = null;
        convertedRequest = switchApRequest.replace("_ssid_", jsonEscape(ssid)).replace("_passwd_", jsonEscape(password));
        // A null or empty encrypted flag is sent as 0.
        if (!TextUtils.isEmpty(encrypted)) {
            convertedRequest = convertedRequest.replace("_encrypted_", encrypted);
        } else {
            convertedRequest = convertedRequest.replace("_encrypted_", "0");
        }

        sendData(convertedRequest);
    }

    /** The value as the inside of a JSON string: quotes, backslashes and control characters escaped. */
    private static String jsonEscape(String value) {
        String quoted = JSON.toJSONString(value);
        // Drops the surrounding quotes of the JSON string. For example, a"b serializes as "a\"b"
        // and is returned as a\"b.
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Resolves host anew for each datagram. Errors are logged and swallowed, so callers are not
     * told whether the request was sent. The 100 ms pause after each send spaces out back-to-back
     * requests.
     */
    private void sendData(String value) {
        ALog.d("PhoneAPUDPExecutor", "sendData, data=" + value);
        if (socket == null) {
            initSocket();
        }
        try {
            address = InetAddress.getByName(this.host);
            byte[] buf = value.getBytes("UTF-8");
            packet = new DatagramPacket(buf, buf.length, address, port);
            socket.send(packet);
            Thread.sleep(100);
        } catch (Exception e) {
            ALog.d("PhoneAPUDPExecutor", "sendData(),error," + e);
        }
    }

    public void recvData(DataListener listener) {
        ALog.d("PhoneAPUDPExecutor", "recvData()");
        if (listener == null) {
            return;
        }

        if (socket == null) {
            initSocket();
        }
        while (true) {
            try {
                // A 20480-byte buffer per datagram; receive truncates longer datagrams to this
                // size.
                byte[] buf = new byte[20480];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    ALog.d("PhoneAPUDPExecutor", "recvData(),recv...");
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    ALog.d("PhoneAPUDPExecutor", "recvData(), SocketTimeoutException continue");
                    continue;
                } catch (Exception e) {
                    ALog.d("PhoneAPUDPExecutor", "recvData(),recv empty," + e);
                    break;
                }
                // Decoded with the platform default charset; empty payloads are not passed on.
                String data = new String(packet.getData(), packet.getOffset(), packet.getLength());
                if (!TextUtils.isEmpty(data)) {
                    ALog.d("PhoneAPUDPExecutor", "recvData(),recv=" + data);
                    listener.onDataReceived(data);
                }
            } catch (Exception e) {
                ALog.d("PhoneAPUDPExecutor", "recvData(),error," + e);
            }
        }
    }
}
