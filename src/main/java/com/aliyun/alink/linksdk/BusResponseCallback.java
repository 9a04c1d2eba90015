/*
 * Receives the TransitoryResponse of one bus request, as BusCallbackTask passes it.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

public interface BusResponseCallback {
    void onResponse(TransitoryResponse response);
}
