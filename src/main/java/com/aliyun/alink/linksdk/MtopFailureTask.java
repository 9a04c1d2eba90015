/*
 * Runnable that passes a TransitoryResponse unchanged to the adapter's callback field.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

public class MtopFailureTask implements Runnable {
    final MtopBusImpl.MtopCallbackAdapter adapter;
    final TransitoryResponse response;

    public MtopFailureTask(MtopBusImpl.MtopCallbackAdapter adapter, TransitoryResponse response) {
        this.adapter = adapter;
        this.response = response;
    }

    @Override
    public void run() {
        // The callback is read when the task runs; when it is null the response is dropped.
        if (adapter.callback != null) {
            adapter.callback.onResponse(response);
        }
    }
}
