package com.aliyun.alink.business.downstream;

/**
 * Business of the downstream (push) channel, owner of its connection and session listeners.
 */
public class DownStreamBusiness {
}
