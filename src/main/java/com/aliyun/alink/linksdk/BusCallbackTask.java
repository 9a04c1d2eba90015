package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

/**
 * Delivers a response that the bus produced itself (e.g. a parameter error).
 */
public class BusCallbackTask implements Runnable {
    final MtopBusImpl bus;
    final BusResponseCallback callback;
    final TransitoryResponse response;

    public BusCallbackTask(MtopBusImpl bus, BusResponseCallback callback, TransitoryResponse response) {
        this.bus = bus;
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // The callback is called without a null check, so it must be set.
        callback.onResponse(response);
    }
}
