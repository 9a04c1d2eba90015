package com.taobao.applink.param.request;

/**
 * A request to Taobao through AppLink; result carries the answer of a finished request.
 */
public class AppLinkRequest {
    public String appKey;
    /**
     * Tells whether result holds an answer or a failure reason.
     */
    public boolean success;
    public String result;
}
