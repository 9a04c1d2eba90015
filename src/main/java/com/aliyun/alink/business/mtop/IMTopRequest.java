package com.aliyun.alink.business.mtop;

/**
 * A request of the MTOP business layer.
 */
public interface IMTopRequest {
}
