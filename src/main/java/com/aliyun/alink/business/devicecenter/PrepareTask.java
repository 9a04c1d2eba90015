/*
 * Runs on its own thread and sends packets of one fixed length, 1248, at fast-mode pacing until
 * preparing is cleared or the thread is interrupted. It reports only setup or send errors to the
 * UI callback.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramSocket;
import java.net.InetAddress;

class PrepareTask
        implements Runnable {
    final BroadcastProvision provision;

    PrepareTask(final BroadcastProvision provision) {
        this.provision = provision;
    }

    @Override
    public void run() {
        // Mode 1 sets a 20 ms pause between packets.
        provision.selectMode(1);
        try {
            provision.broadcastAddress = InetAddress.getByName(NetworkUtil.getBroadcastIp());

            // Stores its socket in the shared provision.socket field, the same field SendTask
            // assigns.
            provision.socket = new DatagramSocket();
            provision.socket.setBroadcast(true);
            provision.socket.setReuseAddress(true);
            while (provision.preparing) {
                provision.sendPacket(1248);
            }
            ALog.d("AlinkDC_AlinkBroadcastProvision", "prepareProvision()" + ",finish");
        } catch (InterruptedException e) {
            ALog.d("AlinkDC_AlinkBroadcastProvision", "prepareProvision(),thread Interrupted!");
        } catch (Exception e) {
            e.printStackTrace();
            ALog.d("AlinkDC_AlinkBroadcastProvision", "prepareProvision()" + ",error!");
            AlinkDeviceConfigBiz.getInstance().uiTHreadPrepareCallback(false, DCErrorCode.SYSTEM_ERROR().setMsg("borcast prepare error," + e));
        }
        // Reached on every path, including errors, so a later prepareProvision call can start
        // again.
        provision.preparing = false;
    }
}
