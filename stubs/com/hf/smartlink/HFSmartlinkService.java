// Stands in for the HF smartlink SDK (not served): hands the credentials to the device stand-in
// over standin.DeviceLink and reports its reply.
package com.hf.smartlink;

import android.content.Context;

import standin.DeviceLink;

public class HFSmartlinkService {
    private static final HFSmartlinkService instance = new HFSmartlinkService();

    public static HFSmartlinkService getInstence() {
        return instance;
    }

    public void startProvison(final IProvisionCallback cb, String ssid, String pwd, Context context) {
        DeviceLink.provisionAsync("HF", ssid, pwd, new DeviceLink.Sink() {
            @Override
            public void done(String reply) {
                if (reply != null) cb.success(reply); else cb.fail("no device answered");
            }
        });
    }

    public void stopProvison(IProvisionCallback cb) {
        cb.success("stopped");
    }
}
