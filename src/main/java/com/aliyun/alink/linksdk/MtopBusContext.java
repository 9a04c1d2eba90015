package com.aliyun.alink.linksdk;

/**
 * Authentication context handed to a MtopBusService with each request.
 */
public interface MtopBusContext {
}
