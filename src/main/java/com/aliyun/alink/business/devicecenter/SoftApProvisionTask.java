/*
 * Runs the soft AP leg of provisioning on a background thread, driving the shared SoftApProvision
 * state. It switches the phone from its current network to the device's own access point and sends
 * the home SSID, BSSID and password to the device over TCP. It then switches back to the home
 * network and starts ProvisionReceiver. Progress is reported through
 * AlinkDeviceConfigBiz.uiThreadConfigCallback with the states CONNECTED_SOFTAP, SOFTAP_SENDDATA
 * and SOFTAP_RESTOREWIFI, and every wait loop also ends as soon as the shared running flag clears
 * or the ready flag is set.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;

class SoftApProvisionTask
  implements Runnable
{
  final Context context;
  final SoftApProvision state;

  SoftApProvisionTask(SoftApProvision paramSoftApProvision, Context paramContext)
  {
    this.state = paramSoftApProvision;
    this.context = paramContext;
  }

  @Override
  public void run()
  {
    // The device's access point is expected to be named alink_ followed by the model, cut to 32
    // characters; for example, a 30-character model gives 36 characters, of which the last 4 are
    // dropped.
    this.state.targetSsid = ("alink_" + AlinkDeviceConfigBiz.getInstance().getModel());
    if (this.state.targetSsid.length() > 32)
      this.state.targetSsid = this.state.targetSsid.substring(0, 32);
    this.state.wifiHelper.prepareWifi();
    HashMap credentials = new HashMap();
    credentials.put("ssid",this.state.ssid);
    // The BSSID is read here, before disconnectCurrent, while the phone still has its current
    // connection.
    credentials.put("bssid",this.state.wifiHelper.getConnectionInfo().getBSSID());
    credentials.put("passwd", this.state.password);
    // The home network's configuration is captured in the shared state before the phone leaves
    // that network.
    this.state.savedConfig = this.state.wifiHelper.getConfiguration(this.state.ssid);
    ALog.d("AlinkDC_AlinkSoftAPProvision", "kestrel test1");
    ALog.d("AlinkDC_AlinkSoftAPProvision", "准备切换至soft AP");
    this.state.wifiHelper.disconnectCurrent();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // elapsedRealtimeNanos needs API 17, so on older devices lastScanTime keeps its previous
        // value; the division stores microseconds since boot.
        this.state.lastScanTime = (SystemClock.elapsedRealtimeNanos() / 1000L);
        ALog.d("AlinkDC_AlinkSoftAPProvision", "cur timestamp (since booted)=" + this.state.lastScanTime);
    }
    this.state.connectAttempts = 0;
    // This loop calls connectToAp about once a second until the access point is found,
    // provisioning stops or the state is ready; the if body below then runs once and the loop
    // always breaks.
    while (true) {
        if ((!this.state.running) || (this.state.ready) || (this.state.apFound)) {
            // Only a found access point with provisioning still running and not yet ready goes on;
            // otherwise the else branch calls stop().
            if ((!this.state.ready) && (this.state.running)) {
                ALog.d("AlinkDC_AlinkSoftAPProvision", "等待soft ap 连接ok,ssid=" + this.state.targetSsid);
                try
                {
                    Thread.sleep(2000L);
                }
                catch (Exception e) {
                    ALog.d("AlinkDC_AlinkSoftAPProvision", "wait connect to soft ap,Error," + e);
                    e.printStackTrace();
                }
                Boolean softApConnected = this.state.wifiHelper.isConnected(this.state.targetSsid);
                int i = 0;
                int j = 0;
                // Each failed check costs 2 seconds plus a connectAgain; with the escalation
                // below, Wi-Fi is toggled about every 14 failed checks, roughly 28 seconds.
                while ((!softApConnected) && (!this.state.ready) && (this.state.running)) {
                    // every 7 failed checks reconnect, every second time toggle Wi-Fi instead
                    if (i == 7) {
                        j++;
                        try {
                            if (j == 2) {
                                ALog.d("AlinkDC_AlinkSoftAPProvision", "close wifi");
                                this.state.wifiHelper.wifiManager.setWifiEnabled(false);
                                Thread.sleep(1000L);
                                ALog.d("AlinkDC_AlinkSoftAPProvision", "open wifi");
                                this.state.wifiHelper.wifiManager.setWifiEnabled(true);
                                Thread.sleep(1000L);
                                j = 0;
                            }
                            else {
                                this.state.connectAgain();
                            }
                            i = 0;
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interruption skips the reset of i, so the escalation branch is
                            // entered again on the next pass.
                            continue;
                        }
                    }
                    try {
                        Thread.sleep(2000L);
                        softApConnected = this.state.wifiHelper.isConnected(this.state.targetSsid);
                        if (!softApConnected) {
                            this.state.connectAgain();
                        }
                        i++;
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if ((!this.state.ready) && (this.state.running)) {
                    ALog.d("AlinkDC_AlinkSoftAPProvision", "soft ap 连接ok!");
                    this.state.stateMap.clear();
                    this.state.stateMap.put("state", "CONNECTED_SOFTAP");
                    this.state.stateMap.put("msg", "已切换至SoftAP WIFI");
                    AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, this.state.stateMap, null);
                    try {
                        // The credentials go to the device's gateway address; a TCP failure is
                        // only logged, and SOFTAP_SENDDATA is reported only when
                        // connectAndExchange returns without throwing.
                        new SoftApTcpClient(this.state.gatewayIp, credentials).connectAndExchange();
                        this.state.stateMap.put("state", "SOFTAP_SENDDATA");
                        this.state.stateMap.put("msg", "soft AP tcp发送数据完成,设备已收到ssid psw");
                        AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, this.state.stateMap, null);
                    }
                    catch (Exception e) {
                        ALog.d("AlinkDC_AlinkSoftAPProvision", "TCP error," + e);
                        e.printStackTrace();
                    }
                    // The phone returns to the home network whether or not the exchange succeeded.
                    this.state.restoreWifi();
                    if ((!this.state.running) || (this.state.ready)) {
                        break;
                    }
                     ALog.d("AlinkDC_AlinkSoftAPProvision", "success");
                    Boolean homeWifiConnected = this.state.wifiHelper.isConnected(this.state.ssid);
                    j = 0;
                    // Each failed check calls restoreWifi again and then waits 1 second, so the
                    // toggle below comes roughly every 10 seconds.
                    while ((!homeWifiConnected) && (!this.state.ready) && (this.state.running)) {
                        try {
                            // toggle Wi-Fi after 10 failed checks
                            if (j == 10) {
                                ALog.d("AlinkDC_AlinkSoftAPProvision", "close wifi");
                                this.state.wifiHelper.wifiManager.setWifiEnabled(false);
                                Thread.sleep(1000L);
                                ALog.d("AlinkDC_AlinkSoftAPProvision", "open wifi");
                                this.state.wifiHelper.wifiManager.setWifiEnabled(true);
                                Thread.sleep(1000L);
                                j = 0;
                            }
                            homeWifiConnected = this.state.wifiHelper.isConnected(this.state.ssid);
                            if (!homeWifiConnected) {
                                this.state.restoreWifi();
                            }
                            Thread.sleep(1000L);
                            j++;
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if ((!this.state.ready) && (this.state.running)) {
                        ALog.d("AlinkDC_AlinkSoftAPProvision", "已恢复");
                        this.state.stateMap.clear();
                        this.state.stateMap.put("state", "SOFTAP_RESTOREWIFI");
                        this.state.stateMap.put("msg", "soft AP 恢复wifi");
                        AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, this.state.stateMap, null);
                        // Listening for the device's result starts only after the phone is back on
                        // the home network.
                        ProvisionReceiver.getInstance().startReceiving(this.context);
                    }
                }
                else {
                    this.state.stop();
                }
            }
            else
            {
                this.state.stop();
            }

            break;
        }
        try {
            this.state.connectToAp();
            Thread.sleep(1000L);
        }
        catch (Exception e) {
            e.printStackTrace();
            ALog.d("AlinkDC_AlinkSoftAPProvision", "connect ap error," + e);
        }
    }
  }
}
