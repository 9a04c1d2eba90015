/*
 * Runnable that hands a failed ALinkResponse with its request to the listener held by a
 * ConnectCallListener.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.alink.ALinkBusiness;
import com.aliyun.alink.business.alink.ALinkRequest;
import com.aliyun.alink.business.alink.ALinkResponse;

public class FailureNotifyRunnable implements Runnable {
    final ALinkBusiness.ConnectCallListener callListener;
    final ALinkRequest request;
    final ALinkResponse response;

    public FailureNotifyRunnable(ALinkBusiness.ConnectCallListener callListener, ALinkRequest request, ALinkResponse response) {
        this.callListener = callListener;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // The listener is read when the task runs; a null listener means the failure is dropped
        // without any report.
        if (callListener.getListener() != null) {
            callListener.getListener().onFailed(request, response);
        }
    }
}
