/*
 * Eager singleton that forwards each request unchanged to MtopNet; the AConnect handle it returns
 * and the later listener calls both come from MtopNet.
 */
package com.aliyun.alink.business.helper;

import com.aliyun.alink.linksdk.MtopNet;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;

/**
 * Sends gateway requests through the MTOP transport started by AlinkSDK.init.
 */
public class AlinkSenderHelper {
    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final AlinkSenderHelper instance = new AlinkSenderHelper();

    public static AlinkSenderHelper getInstance() {
        return instance;
    }

    public AConnect asyncSend(TransitoryRequest request, IOnCallListener listener) {
        return MtopNet.getInstance().asyncSend(request, listener);
    }
}
