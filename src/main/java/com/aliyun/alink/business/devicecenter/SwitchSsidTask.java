/*
 * Captures an SSID, a password and an encryption flag at construction. When run, it passes them to
 * switchSsid on the provision's unicast scanner, so the send happens on whichever thread runs the
 * task.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;

public class SwitchSsidTask implements Runnable {
    final AlinkPhoneAPProvision provision;
    final String ssid;
    final String password;
    final String encrypted;

    public SwitchSsidTask(AlinkPhoneAPProvision provision, String ssid, String password, String encrypted) {
        this.provision = provision;
        this.ssid = ssid;
        this.password = password;
        this.encrypted = encrypted;
    }

    @Override
    public void run() {
        AlinkPhoneAPProvision.getUnicastScanner(this.provision).switchSsid(this.ssid, this.password, this.encrypted);
    }
}
