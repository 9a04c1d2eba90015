/*
 * Reacts to a system broadcast by reading the state of the provision's Wi-Fi AP helper. It turns
 * that state into a result posted to the provision's handler, plus a trace event. State 13 posts
 * result 1 and traces succ, state 14 posts result 2 and traces fail, and any other state is only
 * logged.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aliyun.alink.business.devicecenter.base.DCTraceHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.Map;

public class ApBroadcastReceiver extends BroadcastReceiver {
    /**
     * The provision whose helper and handler are reached through static accessors on
     * AlinkPhoneAPProvision.
     */
    final AlinkPhoneAPProvision provision;

    public ApBroadcastReceiver(AlinkPhoneAPProvision provision) {
        this.provision = provision;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        ALog.d("AlinkDC_AlinkPhoneAPProvision", "apBroadCastRecv, onReceive()");

        // The intent itself is not read; the state is queried from the helper when the broadcast
        // arrives.
        int state = AlinkPhoneAPProvision.getWifiApHelper(this.provision).getState();
        ALog.d("AlinkDC_AlinkPhoneAPProvision", "apBroadCastRecv, onReceive(). state=" + state);
        Map<String, String> extras = new HashMap<String, String>();
        if (state == 13) {
            AlinkPhoneAPProvision.getHandler(this.provision).postResult(1, null);
            extras.put("result", "succ");
            DCTraceHelper.getTracker().sendEvent("ALP_phoneApSetupWifiAPResult", extras);
        } else if (state == 14) {
            AlinkPhoneAPProvision.getHandler(this.provision).postResult(2, null);
            extras.put("result", "fail");
            DCTraceHelper.getTracker().sendEvent("ALP_phoneApSetupWifiAPResult", extras);
        }
    }
}
