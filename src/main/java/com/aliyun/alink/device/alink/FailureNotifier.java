/*
 * Runnable that reports an AError to the listener of a DeviceLinkBusiness, or does nothing when it
 * has none.
 */
package com.aliyun.alink.device.alink;

import com.aliyun.alink.sdk.net.anet.api.AError;

public class FailureNotifier implements Runnable {
    final DeviceLinkBusiness business;
    final DeviceLinkRequest request;
    final AError error;

    public FailureNotifier(DeviceLinkBusiness business, DeviceLinkRequest request, AError error) {
        this.business = business;
        this.request = request;
        this.error = error;
    }

    @Override
    public void run() {
        // The listener is looked up when the task runs, not when it was built.
        if (business.getListener() != null) {
            business.getListener().onError(request, error);
        }
    }
}
