/*
 * Coordinates one session of listening for devices that report they have joined the network.
 * startReceiving resets the per-session fields, restarts local device discovery with a listener,
 * and starts a ReceiveRunnable thread that reads UDP notices. That thread works through the
 * package-visible fields (receiving, targetMac, deviceIp, receiveSocket, resultMap) and through
 * sendAck, stopDataSend and reportDeviceFound. ProvisionListener finishes the handshake when
 * discovery later reports the device whose MAC the thread stored in targetMac. stopReceiving ends
 * the session and undoes the setup.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class ProvisionReceiver {
    private static ProvisionReceiver instance;
    private final int RECV_PORT;
    private final int ACK_PORT;
    String deviceIp;
    DatagramSocket receiveSocket;
    private ProvisionListener deviceListener;
    boolean receiving;
    /**
     * A single map is reused for every report: it is cleared and refilled before each callback, so
     * a callback sees only the current report's keys.
     */
    Map<String, Object> resultMap;
    private Thread receiveThread;
    String targetMac;
    NetworkUtil wifiHelper;

    private ProvisionReceiver() {
        super();
        this.RECV_PORT = 65123;
        this.ACK_PORT = 65126;
        this.resultMap = new HashMap<String, Object>();
        this.receiveThread = null;
        this.deviceListener = null;
        this.targetMac = null;
        this.deviceIp = null;
        this.receiving = false;
        this.deviceListener = new ProvisionListener();
    }

    public static ProvisionReceiver getInstance() {
        if(instance == null) {
            instance = new ProvisionReceiver();
        }

        return instance;
    }

    public void startReceiving(Context context) {
        ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),call");
        // A second start while a session is active is ignored, so only one receive thread and one
        // listener registration exist per session.
        if(this.receiving) {
            return;
        }

        this.receiving = true;
        // Clearing targetMac matters because the receive loop only runs while targetMac is empty,
        // and the listener only matches against it.
        this.targetMac = null;
        this.deviceIp = null;
        ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving,ing");
        if(this.wifiHelper == null) {
            this.wifiHelper = new NetworkUtil(context.getApplicationContext());
        }

        LocalDeviceBusiness.getInstance().clearDevices();
        LocalDeviceBusiness.getInstance().restartDiscovery(context);
        LocalDeviceBusiness.getInstance().addListener(this.deviceListener, false);
        this.receiveThread = new Thread(new ReceiveRunnable(this));
        this.receiveThread.start();
    }

    public void stopReceiving() {
        ALog.d("AlinkDC_AlinkProvisionRecv", "stopReceiving()");
        this.receiving = false;
        if(this.deviceListener != null) {
            LocalDeviceBusiness.getInstance().removeListener(this.deviceListener);
        }

        if(this.receiveThread != null) {
            // The receive loop checks Thread.interrupted() at the top of each pass, so the
            // interrupt also stops it between receives.
            this.receiveThread.interrupt();
        }
        // the thread sits in receive() for up to 10 s; closing its socket ends it now, before a new
        // session's thread shares the receiveSocket field
        if(this.receiveSocket != null) {
            this.receiveSocket.close();
        }

        if(this.wifiHelper != null) {
            this.wifiHelper.endReceive();
        }
    }

    /**
     * Echoes the device's own notice back with status set to success. The passed object is
     * modified in place, and the send runs on its own thread so the receive loop is not held up by
     * the three spaced sends. A null notice sends nothing.
     */
    final void sendAck(InetAddress address, JSONObject jsonObject) {
        if(jsonObject == null) {
            return;
        }

        jsonObject.put("status", "success");
        String response = jsonObject.toJSONString();
        new Thread(new AckSender(this, response, address)).start();
    }

    final void stopDataSend() {
        ALog.d("AlinkDC_AlinkProvisionRecv", "stopDataSend()");
        // Stops whatever the phone is still transmitting for the current mode; modes other than
        // Broadcast and SoftAP need nothing stopped.
        switch(AlinkDeviceConfigBiz.getInstance().getMode()) {
            case Broadcast: {
                BroadcastProvision.getInstance().stopProvision();
                break;
            }
            case SoftAP: {
                SoftApProvision.getInstance().stop();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Reached either from the receive thread, when a 1.1 device is already known to discovery, or
     * from the listener once discovery finds it. It reports success through onSuccess, records the
     * success, and ends the session.
     */
    void reportDeviceFound(String deviceId) {
        this.resultMap.clear();
        this.resultMap.put("state", "CODE_FOUND_WAIT_AUTH_DEVICE ");
        this.resultMap.put("msg", "1.1\u8bbe\u5907\uff0c\u914d\u7f51\u6210\u529f\uff0c\u7b49\u5f85Auth");
        this.resultMap.put("deviceID", deviceId);
        this.resultMap.put("model", AlinkDeviceConfigBiz.getInstance().getModel());
        AlinkDeviceConfigBiz.getInstance().getCallback().onSuccess(this.resultMap);
        AlinkDeviceConfigBiz.getInstance().trackSuccProvision();
        this.stopReceiving();
    }

    /**
     * Receives local discovery events while a session is active. Only the ready-for-auth event can
     * complete provisioning.
     */
    class ProvisionListener implements DeviceChangeListener {
        @Override
        public void onDeviceFound(DeviceInfo deviceInfo) {
            ALog.d("AlinkDC_AlinkProvisionRecv", "onDeviceFound()," + deviceInfo.toString());
        }

        @Override
        public void onDeviceReadyForAuth(DeviceInfo deviceInfo) {
            ALog.d("AlinkDC_AlinkProvisionRecv", "onDeviceReady4Auth()," + deviceInfo.toString());
            if(!ProvisionReceiver.this.receiving) {
                return;
            }

            if(TextUtils.isEmpty(deviceInfo.mac)) {
                return;
            }

            // An empty targetMac means no 1.1 notice has arrived yet, so devices that discovery
            // finds before that are ignored.
            if(TextUtils.isEmpty(ProvisionReceiver.this.targetMac)) {
                return;
            }

            if(!ProvisionReceiver.this.targetMac.equals(deviceInfo.mac)) {
                return;
            }

            ALog.d("AlinkDC_AlinkProvisionRecv", "onDeviceReady4Auth(),recv found device");
            ProvisionReceiver.this.reportDeviceFound(deviceInfo.mac);
        }
    }

}
