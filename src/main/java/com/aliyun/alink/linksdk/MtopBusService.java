/*
 * Sends one request with its auth context; the callback takes the response.
 */
package com.aliyun.alink.linksdk;

public interface MtopBusService {
    void sendRequest(MtopBusContext context, MtopRequestInfo params, BusResponseCallback callback);
}
