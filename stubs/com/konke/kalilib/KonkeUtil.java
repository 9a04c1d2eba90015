// Stands in for the Konke kalilib SDK (not served): hands the credentials to the device stand-in
// over standin.DeviceLink and reports its reply.
package com.konke.kalilib;

import android.content.Context;

import standin.DeviceLink;

public class KonkeUtil {
    private final IProvisionCallback cb;

    public KonkeUtil(Context context, IProvisionCallback cb) {
        this.cb = cb;
    }

    public void startProvision(String ssid, String pwd, Context context) {
        DeviceLink.provisionAsync("XK", ssid, pwd, new DeviceLink.Sink() {
            @Override
            public void done(String reply) {
                if (reply != null) cb.success(reply); else cb.fail("no device answered");
            }
        });
    }

    public void stopProvision(Context context) {
        cb.success("stopped");
    }
}
