package com.aliyun.alink.sdk.net.anet.api.persistentnet;

import com.aliyun.alink.sdk.net.anet.api.ARequest;

/**
 * Request sent over the persistent (WSF) channel: payloadObj is sent as its toString() to the
 * service serviceName; context travels with it untouched.
 */
public class PersistentRequest extends ARequest {
    public Object payloadObj;
    public Object context;
    public boolean force;
    /**
     * The one-argument constructor sets it; the no-argument constructor leaves it null for the
     * caller to fill.
     */
    public String serviceName;

    public PersistentRequest() {
    }

    public PersistentRequest(String serviceName) {
        this.serviceName = serviceName;
    }
}
