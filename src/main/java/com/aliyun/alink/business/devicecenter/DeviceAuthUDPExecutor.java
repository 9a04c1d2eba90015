/*
 * Exchanges JSON messages with a device over UDP at a fixed host and port, using one
 * DatagramSocket bound locally to the same port number. Each method that sends or receives opens
 * the socket on first use. acquireUUID and sendBindAuthToken resend their message every second
 * until an exception occurs, and recvData loops passing each non-empty datagram to a callback, so
 * each of these blocks its thread. close ends all of them at once by closing the shared socket.
 */
package com.aliyun.alink.business.devicecenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class DeviceAuthUDPExecutor {
    /**
     * Gets each datagram decoded with the platform default charset.
     */
    public interface DataCallback {
        void onDataReceived(String jsonStr);
    }

    private String host = null;
    private int port = -1;
    private InetAddress address = null;
    private DatagramSocket socket;
    private DatagramPacket sendPacket = null;
    private DatagramPacket recvPacket = null;

    public DeviceAuthUDPExecutor(String ipStr, int port) {
        host = ipStr;
        this.port = port;
        // checkParams throws instead of returning false, so an empty host or a port outside
        // 0..65535 fails construction.
        if (!checkParams()) {
            return;
        }
    }

    /*检查参数*/
    private boolean checkParams() {
        if (TextUtils.isEmpty(host)) {
            throw new RuntimeException("DeviceAuthUDPExecutor,host empty");
        }

        if (port < 0 || port > 65535) {
            throw new RuntimeException("DeviceAuthUDPExecutor,port error");
        }

        return true;
    }


    /*初始化Socket*/
    private synchronized void initSocket() {
        // synchronized, together with this check, makes the first caller create the socket and
        // later callers share it.
        if (socket != null) { return; }
        ALog.d("DeviceAuthUDPExecutor","initSocket()");
        if (!checkParams()) {
            return;
        }
        try {
            address = InetAddress.getByName(host);
            // Created unbound so SO_REUSEADDR can be set before binding; the local port is the
            // same number as the remote one.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
            ALog.d("DeviceAuthUDPExecutor", "initSocket(),init done");
        } catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor","initSocket(),error" + e);
            // Failures such as an unresolvable host or a port in use reach the calling method as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /*关闭Socket: ends recvData and the send loops*/
    public void close() {
        if (socket != null) { socket.close(); }
    }

    /*获取UUID*/
    public void acquireUUID() {
        ALog.d("DeviceAuthUDPExecutor","acquireUUID");
        if (socket == null) { initSocket(); }

        try {
            String getUuidstr = "{\"method\":\"getUuid\"}";
            byte[] dataStr = getUuidstr.getBytes("UTF-8");
            sendPacket = new DatagramPacket(dataStr, dataStr.length, address, port);

            // 发送数据
            while (true){
                socket.send(sendPacket);
                ALog.d("DeviceAuthUDPExecutor", "send 1 time");
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor","acquireUUID(),error," + e);
        }
    }

    /*发送bind auth token*/
    public void sendBindAuthToken(String authToken) {
        ALog.d("DeviceAuthUDPExecutor","sendBindAuthToken()");

        // Checked before the socket is opened, so an empty token throws before any network setup.
        if (TextUtils.isEmpty(authToken)) {
            throw new RuntimeException("DeviceAuthUDPExecutor,authToken is empty!");
        }

        if (socket == null) { initSocket(); }

        try {
            Map<String, Object> sendMap = new HashMap<>();
            sendMap.put("method", "setBindingAuthToken");
            sendMap.put("authToken", authToken);

            // fastjson serialises method and authToken, so the token is escaped as a JSON string.
            JSONObject sendJsonObj = new JSONObject(sendMap);
            String sendStr = sendJsonObj.toJSONString();
            ALog.d("DeviceAuthUDPExecutor", "sendAuthToken(),sendStr ready");
            byte[] dataStr = sendStr.getBytes("UTF-8");
            sendPacket = new DatagramPacket(dataStr, dataStr.length, address, port);
            // 发送数据
            while (true){
                socket.send(sendPacket);
                ALog.d("DeviceAuthUDPExecutor", "send 1 time");
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor","sendBindAuthToken(),error," + e);
        }
    }


    /*发送ack result*/
    public void ackBindResult() {
        ALog.d("DeviceAuthUDPExecutor", "ackBindResul");
        if (socket == null) { initSocket(); }
        try {
            String ackBindResult = "{\"method\":\"notifyBindingResultResponse\",\"code\":\"0\"}";
            byte[] dataStr = ackBindResult.getBytes("UTF-8");
            sendPacket = new DatagramPacket(dataStr, dataStr.length, address, port);
            // 发送数据
            socket.send(sendPacket);
            Thread.sleep(100);
            socket.send(sendPacket);
        } catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor","ackBindResul(),error," + e);
        }
    }

    /*recv响应数据*/
    public void recvData(DataCallback recvCallback) {
        ALog.d("DeviceAuthUDPExecutor","recvData()");
        // A null callback returns before any socket work.
        if (null == recvCallback) { return; }
        if (!checkParams()) { return; }
        if (socket == null) { initSocket(); }
        try {
            String recvStr = null;
            // Datagrams longer than 1024 bytes are cut to the buffer size.
            byte[] recvData = new byte[1024];
            recvPacket = new DatagramPacket(recvData, recvData.length);

            // 循环接收数据
            while (true) {
                try {
                    ALog.d("DeviceAuthUDPExecutor", "recvData(),recv...");
                    socket.receive(recvPacket);
                } catch (Exception e) {
                    ALog.d("DeviceAuthUDPExecutor", "recvData(),recv error," + e);
                    if (socket.isClosed()) { break; } // closed by close(): stop receiving
                    // Other receive errors are logged and receiving continues.
                    continue;
                }
                // Decodes only the received bytes, using the packet's offset and length.
                recvStr = new String(recvPacket.getData(), recvPacket.getOffset(), recvPacket.getLength());
                if (!TextUtils.isEmpty(recvStr)) {
                    ALog.d("DeviceAuthUDPExecutor", "recvData(),recv=" + recvStr);
                    recvCallback.onDataReceived(recvStr);
                }
            }
        }catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor","recvData(),error," + e);
        }
    }
}
