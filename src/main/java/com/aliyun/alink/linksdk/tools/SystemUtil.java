package com.aliyun.alink.linksdk.tools;

import com.aliyun.alink.LinkSDK;
import com.ta.utdid2.device.UTDevice;

public class SystemUtil {
    /**
     * The device id (utdid) of this install.
     */
    public static String getDeviceID() {
        // Takes the context LinkSDK holds, not one from the caller.
        return UTDevice.getUtdid(LinkSDK.getContext());
    }
}
