/*
 * Runnable that passes a DeviceLinkResponse to the listener of a DeviceLinkBusiness, or does
 * nothing when it has none.
 */
package com.aliyun.alink.device.alink;

public class SuccessNotifier implements Runnable {
    final DeviceLinkBusiness business;
    final DeviceLinkRequest request;
    final DeviceLinkResponse response;

    public SuccessNotifier(DeviceLinkBusiness business, DeviceLinkRequest request, DeviceLinkResponse response) {
        this.business = business;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // The listener is looked up when the task runs, not when it was built.
        if (business.getListener() != null) {
            business.getListener().onResponse(request, response);
        }
    }
}
