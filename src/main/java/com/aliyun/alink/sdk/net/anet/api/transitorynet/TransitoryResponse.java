package com.aliyun.alink.sdk.net.anet.api.transitorynet;

import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.AResponse;

/**
 * Result of a gateway call: data holds the business payload as a String, error is set on every
 * result (code 0 on success).
 */
public class TransitoryResponse extends AResponse {
    private Object originResponseObject;
    private AError error;
    private Object invokedContext;

    public Object getOriginResponseObject() {
        return originResponseObject;
    }

    public void setOriginResponseObject(Object originResponseObject) {
        this.originResponseObject = originResponseObject;
    }

    /**
     * The business payload goes into AResponse.data as a String.
     */
    public void setResponseString(String responseString) {
        this.data = responseString;
    }

    public AError getError() {
        return error;
    }

    /**
     * Because an error is set on every result, success is told by getError().getCode() being 0,
     * not by a null error.
     */
    public void setError(AError error) {
        this.error = error;
    }

    public Object getInvokedContext() {
        return invokedContext;
    }

    public void setInvokedContext(Object invokedContext) {
        this.invokedContext = invokedContext;
    }
}
