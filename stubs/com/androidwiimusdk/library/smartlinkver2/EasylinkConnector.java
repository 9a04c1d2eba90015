// Stands in for the Wiimu EasyLink connector (not served): startConnection blocks while the
// device stand-in is asked over standin.DeviceLink; its reply comes back quoted, as the SDK's
// message carries the device JSON.
package com.androidwiimusdk.library.smartlinkver2;

import android.content.Context;

import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;

import standin.DeviceLink;

public class EasylinkConnector {
    private IProvisionCallback cb;
    private ProductType type;

    public EasylinkConnector(Context context) {
    }

    public void setProductType(ProductType type) {
        this.type = type;
    }

    public void setProvisionCallback(IProvisionCallback cb) {
        this.cb = cb;
    }

    public void startConnection(String pwd) throws Exception {
        String reply = DeviceLink.exchange("{\"method\":\"vendorProvision\",\"vendor\":\"Wiimu\",\"passwd\":\"" + pwd + "\"}", 10000);
        if (reply == null) {
            cb.fail("no device answered");
        } else {
            cb.success("\"" + reply + "\"");
        }
    }

    public void stopConnection() {
    }
}
