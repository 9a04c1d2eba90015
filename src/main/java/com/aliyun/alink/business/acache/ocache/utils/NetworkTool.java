package com.aliyun.alink.business.acache.ocache.utils;

import android.content.Context;

import com.aliyun.alink.linksdk.tools.NetTools;

/**
 * Network state of the device.
 */
public class NetworkTool {
    public boolean isNetworkAvailable(Context context) {
        return NetTools.isAvailable(context);
    }
}
