/*
 * Body of the receive thread started by ProvisionReceiver. It listens on UDP for a device's notice
 * that it has joined the network and dispatches on the notice's version field. With no version it
 * follows the 1.0 handling: report the mac, the sn, or connect over TCP to the given ip and port.
 * Version 1.1 hands off to local discovery through targetMac. Version 1.6 reports directly. Each
 * accepted notice first stops the phone's transmission and sends an ack. The loop ends when
 * receiving becomes false or targetMac is set, and the socket is closed on every exit.
 */
package com.aliyun.alink.business.devicecenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

class ReceiveRunnable implements Runnable {
    final ProvisionReceiver provision;

    ReceiveRunnable(ProvisionReceiver receiver) {
        provision = receiver;
    }

    @Override
    public void run() {
        // Paired with the endReceive call in stopReceiving.
        provision.wifiHelper.beginReceive();
        // Two exits: the session is stopped, or a 1.1 notice set targetMac, after which
        // ProvisionListener takes over.
        while(provision.receiving && TextUtils.isEmpty(provision.targetMac)) {
            try {
                StringBuilder logBuilder = new StringBuilder();
                ALog.d("AlinkDC_AlinkProvisionRecv", logBuilder.append("startReceiving(),recving...").toString());
                if(Thread.interrupted()) {
                    ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),interrupted!");
                    return;
                }

                // A new socket is bound on every pass, to the alink.notice.port property or 65123,
                // with address reuse so rebinding the same port right after a close succeeds. The
                // 10 s timeout makes each pass re-check the loop condition.
                if (provision.receiveSocket != null) provision.receiveSocket.close(); // last loop's socket
                provision.receiveSocket = new DatagramSocket(null);
                provision.receiveSocket.setReuseAddress(true);
                provision.receiveSocket.bind(new InetSocketAddress(Integer.getInteger("alink.notice.port", 65123)));
                provision.receiveSocket.setSoTimeout(10000);
                ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),recv start");
                byte[] buf = new byte[1024];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    provision.receiveSocket.receive(packet);
                }
                catch(Exception e) {
                    StringBuilder errorBuilder = new StringBuilder();
                    ALog.d("AlinkDC_AlinkProvisionRecv", errorBuilder.append("recv empty,").append(e).toString());
                    provision.receiveSocket.close();
                    continue;
                }

                // stopReceiving may have run while receive() was blocked, so a notice that arrives
                // after that is dropped.
                if(!provision.receiving) {
                    if(provision.receiveSocket == null) {
                        return;
                    }

                    if(provision.receiveSocket.isClosed()) {
                        return;
                    }

                    provision.receiveSocket.close();
                    return;
                }

                // The bytes are decoded with the platform default charset, using only the received
                // length.
                String recv = new String(packet.getData(), packet.getOffset(), packet.getLength());
                if(recv.length() == 0) {
                    continue;
                }

                StringBuilder recvBuilder = new StringBuilder();
                ALog.d("AlinkDC_AlinkProvisionRecv", recvBuilder.append("startReceiving(),recv = ").append(recv).toString());
                // Text that is not JSON throws here and is handled by the outer catch, which logs
                // the error and closes the socket for this pass.
                JSONObject adv = JSONObject.parseObject(recv);
                if(adv == null) {
                    continue;
                }

                String model = adv.getString("model");
                String version = adv.getString("version");
                if(AlinkDeviceConfigBiz.getInstance().shouldFilterModel()) {
                    String expectedModel = AlinkDeviceConfigBiz.getInstance().getModel();
                    String expectedModelX = AlinkDeviceConfigBiz.getInstance().getModelX();
                    // A notice is dropped only if it names a model that matches neither expected
                    // value. For example, with expected model A and no modelX, a notice for B is
                    // dropped, while one for A, or one with no model, passes.
                    if(!TextUtils.isEmpty(model) && (TextUtils.isEmpty(expectedModel) || !model.equals(expectedModel)) && (TextUtils.isEmpty(expectedModelX) || !model.equals(expectedModelX))) {
                        provision.receiveSocket.close();
                        continue;
                    }
                }

                try {
                    InetAddress address = packet.getAddress();
                    if(address != null) {
                        provision.deviceIp = address.getHostAddress();
                    }

                    recvBuilder = new StringBuilder();
                    ALog.d("AlinkDC_AlinkProvisionRecv", recvBuilder.append("get Device IP, host= ").append(provision.deviceIp).toString());
                }
                catch(Exception e) {
                    StringBuilder ipErrorBuilder = new StringBuilder();
                    ALog.d("AlinkDC_AlinkProvisionRecv", ipErrorBuilder.append("get device IP error:").append(e.toString()).toString());
                }

                if(TextUtils.isEmpty(version)) {
                    ALog.d("AlinkDC_AlinkProvisionRecv", "version empty");
                    // In this branch and the ones below, version is reused to hold the device
                    // identifier: sn here, macAddr for 1.1, mac for 1.6.
                    version = adv.getString("sn");
                    String mac = adv.getString("mac");
                    String ip = adv.getString("ip");
                    // fastjson's getIntValue yields 0 for a missing port, which is why port 0 is
                    // treated as absent below.
                    int port = adv.getIntValue("port");
                    // A 1.0 notice needs at least one of mac, sn or ip to be accepted.
                    if(TextUtils.isEmpty(mac) && (TextUtils.isEmpty(version)) && (TextUtils.isEmpty(ip))) {
                        continue;
                    }

                    provision.stopDataSend();
                    provision.sendAck(packet.getAddress(), adv);
                    provision.resultMap.clear();
                    provision.resultMap.put("state", "CONFIG_SUCCESS");
                    provision.resultMap.put("msg", "\u8bbe\u5907\u5df2\u8fde\u4e0a\u8def\u7531\u5668");
                    provision.resultMap.put("model", model);
                    if(!TextUtils.isEmpty(provision.deviceIp)) {
                        provision.resultMap.put("deviceIP", provision.deviceIp);
                    }

                    // With only an ip, success is reported and the binding continues over TCP to
                    // the device's ip and port. When a mac or sn is present, they are reported
                    // instead.
                    if(TextUtils.isEmpty(mac) && (TextUtils.isEmpty(version))) {
                        if(!TextUtils.isEmpty(ip) && (port != 0)) {
                            ALog.d("AlinkDC_AlinkProvisionRecv", "1.0, get ip and port, to connect");
                            AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, provision.resultMap, null);
                            BindTcpClient.getInstance().connect(ip, port);
                        }
                    }
                    else {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "1.0, get mac or sn");
                        provision.resultMap.put("mac", mac);
                        provision.resultMap.put("sn", version);
                        AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, provision.resultMap, null);
                    }

                    // Clearing receiving ends the loop. The continue skips the in-loop close, so
                    // the socket is closed by the checks after the loop.
                    provision.receiving = false;
                    AlinkDeviceConfigBiz.getInstance().trackSuccProvision();
                    continue;
                }

                // Version 1.1 always requires macAddr and a model equal to the expected model or
                // modelX, whether or not model filtering is on.
                if("1.1".equals(version)) {
                    version = adv.getString("macAddr");
                    if(TextUtils.isEmpty(version) || (TextUtils.isEmpty(model))) {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "1.1 protocol,but macAddr or model not correct");
                        continue;
                    }

                    if(!model.equals(AlinkDeviceConfigBiz.getInstance().getModel()) && !model.equals(AlinkDeviceConfigBiz.getInstance().getModelX())) {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "1.1 protocol,but macAddr or model not correct");
                        continue;
                    }

                    provision.stopDataSend();
                    provision.sendAck(packet.getAddress(), adv);
                    // If discovery already knows the MAC, success is reported at once. Otherwise
                    // targetMac is set, which ends this loop and leaves completion to
                    // ProvisionListener.
                    if(LocalDeviceBusiness.getInstance().getDevice(version) == null) {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "1.1 protocol, wait Local Device finding");
                        provision.targetMac = version;
                    }
                    else {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "1.1 protocol, succ");
                        provision.reportDeviceFound(version);
                    }
                }
                else if("1.6".equals(version)) {
                    version = adv.getString("mac");
                    String sn = adv.getString("sn");
                    if((TextUtils.isEmpty(version)) && (TextUtils.isEmpty(sn))) {
                        continue;
                    }

                    provision.stopDataSend();
                    provision.sendAck(packet.getAddress(), adv);
                    provision.resultMap.clear();
                    provision.resultMap.put("state", "CODE_CONFIG_SUCC_WAIT_ACTIVE");
                    provision.resultMap.put("msg", "\u8bbe\u5907\u5df2\u8fde\u4e0a\u8def\u7531\u5668,\u7b49\u5f85\u6fc0\u6d3b");
                    provision.resultMap.put("model", model);
                    provision.resultMap.put("mac", version);
                    provision.resultMap.put("sn", sn);
                    // Unlike the 1.0 handling, this reports through onSuccess directly rather than
                    // uiThreadConfigCallback.
                    AlinkDeviceConfigBiz.getInstance().getCallback().onSuccess(provision.resultMap);
                    provision.receiving = false;
                    AlinkDeviceConfigBiz.getInstance().trackSuccProvision();
                }
                else {
                    ALog.d("AlinkDC_AlinkProvisionRecv", "Protocol cannot match\uff01");
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                ALog.d("AlinkDC_AlinkProvisionRecv", "reving,error" + e);
            }

            // Closes each pass's socket so the next pass can bind the port again. Passes that hit
            // continue are covered by the close at the top of the next pass or by the checks
            // below.
            if(provision.receiveSocket != null && (!provision.receiveSocket.isClosed())) {
                provision.receiveSocket.close();
            }
        }

        if(provision.receiveSocket == null) {
            return;
        }

        if(provision.receiveSocket.isClosed()) {
            return;
        }

        provision.receiveSocket.close();
    }
}
