/*
 * Bridges one MTOP callback to a RouterConfigRequest and the future that belongs to it, so whoever
 * waits on the future gets a value on either outcome.
 */
package com.aliyun.alink.open;

import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.utils.PackageConfigHelper;
import com.aliyun.alink.utils.SimpleFuture;

/**
 * Answer of the router-table MTOP request: completes the config request's future, with "" on a
 * failure.
 */
public class RouterConfigResponseListener implements MTopBusiness.IListener {

    final PackageConfigHelper.RouterConfigRequest request;

    final SimpleFuture<String> future;

    public RouterConfigResponseListener(PackageConfigHelper.RouterConfigRequest request, SimpleFuture<String> future) {
        this.request = request;
        this.future = future;
    }

    @Override
    public boolean needUISafety() {
        return false;
    }

    @Override
    public void onSuccess(IMTopRequest mTopRequest, MTopResponse response) {
        // The request's handleResponse parses the reply and completes the future; this listener
        // does not set it on success.
        request.handleResponse(response, future);
    }

    @Override
    public void onFailed(IMTopRequest mTopRequest, MTopResponse response) {
        // The failure response is ignored, and the empty string still completes the future so a
        // waiter is released.
        future.set("");
    }
}
