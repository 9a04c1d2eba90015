// Stands in for the broadbox toywifi smartlink SDK (not served; it sends only the password):
// hands it to the device stand-in over standin.DeviceLink and reports its reply.
package net.broadbox.toywifi.app;

import android.content.Context;

import standin.DeviceLink;

public class libsmartlink {
    public libsmartlink(Context context) {
    }

    public void startProvision(String pwd, final MyCallback cb) {
        DeviceLink.provisionAsync("DL", null, pwd, new DeviceLink.Sink() {
            @Override
            public void done(String reply) {
                if (reply != null) cb.onSuccess(reply); else cb.onFail("no device answered");
            }
        });
    }

    public void stopProvision(MyCallback cb) {
        if (cb != null) cb.onSuccess("stopped");
    }
}
