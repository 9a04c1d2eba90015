/*
 * Routes the MTOP outcome of a single-route lookup back to its SingleRouteConfigHelper: a reply is
 * parsed by the helper itself, a failure goes straight to the helper's current listener.
 */
package com.aliyun.alink.open;

import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.page.pageroutor.SingleRouteConfigHelper;
import com.aliyun.alink.page.pageroutor.listener.ISingleRouterListener;

/**
 * Answer of the single-route MTOP request: a reply goes to the helper, a failure to its listener.
 */
public class SingleRouteConfigCallback implements MTopBusiness.IListener {

    final SingleRouteConfigHelper helper;

    public SingleRouteConfigCallback(SingleRouteConfigHelper helper) {
        this.helper = helper;
    }

    @Override
    public boolean needUISafety() {
        return false;
    }

    @Override
    public void onSuccess(IMTopRequest request, MTopResponse response) {
        helper.handleResponse(response);
    }

    @Override
    public void onFailed(IMTopRequest request, MTopResponse response) {
        ISingleRouterListener listener = helper.getListener();
        // A failure with no listener registered is dropped.
        if (listener != null) {
            // The message is response.data.msg when both the response and its data exist;
            // otherwise the listener gets an empty string.
            listener.onFail(response != null && response.data != null ? response.data.msg : "");
        }
    }
}
