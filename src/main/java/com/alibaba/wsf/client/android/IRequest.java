package com.alibaba.wsf.client.android;

/**
 * A request that an IAliServiceClient can send. A controleable request gets an IControler from
 * asyncRequest; the tag groups related requests for cancelRelative.
 */
public interface IRequest {
    boolean isControleable();

    /**
     * Null leaves the request unrelated to any other under AbstractAliServiceClient's judge.
     */
    String getControleTag();
}
