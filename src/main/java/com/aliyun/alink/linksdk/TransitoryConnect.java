/*
 * Subclasses AConnect without adding any state or behavior.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;

/**
 * Handle of one MTOP send (see MtopNet.asyncSend).
 */
public class TransitoryConnect extends AConnect {
    /**
     * The request and listener go straight to the AConnect constructor.
     */
    public TransitoryConnect(ARequest request, IOnCallListener listener) {
        super(request, listener);
    }
}
