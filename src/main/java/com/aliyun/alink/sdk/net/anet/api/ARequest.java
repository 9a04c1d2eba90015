package com.aliyun.alink.sdk.net.anet.api;

/**
 * Base of every request handed to an INet.
 */
public class ARequest {
}
