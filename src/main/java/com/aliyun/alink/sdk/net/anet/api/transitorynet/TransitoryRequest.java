package com.aliyun.alink.sdk.net.anet.api.transitorynet;

import com.aliyun.alink.sdk.net.anet.api.ARequest;

import java.util.HashMap;

/**
 * One gateway (MTOP) call: the api name as method, its params, and the gateway options
 * ("ver", "session", "post").
 */
public class TransitoryRequest extends ARequest {
    private String method;
    /**
     * putParam and putOpts need these maps to be non-null, so setParams and setOpts must not be
     * given null.
     */
    private HashMap<String, Object> params = new HashMap<>();
    private HashMap<String, String> opts = new HashMap<>();
    private Object invokedContext;
    public boolean needToken = true;

    public TransitoryRequest() {
        // The gateway takes no call without options; "ver" 1.0 is also the gateway's default.
        opts.put("ver", "1.0");
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public void putOpts(String key, String value) {
        opts.put(key, value);
    }

    // BoneRequestPlugin hands over whole maps; these replace the params and options as given.
    public void setParams(HashMap<String, Object> params) {
        // The given map is kept, not copied, so later changes to it show in the request.
        this.params = params;
    }

    public void setOpts(HashMap<String, String> opts) {
        // This replaces the default "ver" 1.0 as well; a map without "ver" sends none.
        this.opts = opts;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public HashMap<String, String> getOpts() {
        return opts;
    }

    public Object getInvokedContext() {
        return invokedContext;
    }

    public void setInvokedContext(Object invokedContext) {
        this.invokedContext = invokedContext;
    }
}
