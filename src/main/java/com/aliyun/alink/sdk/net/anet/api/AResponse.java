/*
 * Base of responses, whose public data field holds an untyped payload.
 */
package com.aliyun.alink.sdk.net.anet.api;

public class AResponse {
    public Object data;
}
