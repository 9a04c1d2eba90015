/*
 * Adapts the network layer's IOnCallListener to the listener held by an MTopBusiness. It unwraps
 * the MTopResponse carried inside a TransitoryResponse or an AError, and hands it to
 * business.listener together with the original IMTopRequest. Each outcome is also recorded through
 * TrackingHelper. The listener is read from the business when the callback fires, so whichever
 * listener is set at that moment receives the result.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

public class MTopCallListener implements IOnCallListener {
    /**
     * The request as the MTop caller built it. Both callbacks pass this one on instead of the
     * ARequest they receive.
     */
    final IMTopRequest request;
    final MTopBusiness business;

    public MTopCallListener(MTopBusiness business,IMTopRequest request) {
        this.business = business;
        this.request = request;
    }

    @Override
    public void onSuccess(ARequest request, AResponse response) {
        ALog.d("MTopBusiness", "request successfully");
        TrackingHelper.record("MTopBusiness.request");
        TransitoryResponse tResponse = (TransitoryResponse) response;
        // The cast expects the transport to have stored an MTopResponse as the origin object of
        // the response.
        MTopResponse mTopResponse = (MTopResponse) tResponse.getOriginResponseObject();
        if (business.listener != null) {
            business.listener.onSuccess(this.request, mTopResponse);
        }
    }

    @Override
    public void onFailed(ARequest request, AError error) {
        ALog.e("MTopBusiness", "fail to request, msg" + error.getMsg());
        TrackingHelper.record("MTopBusiness.request", error.getCode(), error.getMsg());
        // A failure reaches the listener only when the error carries an MTopResponse. Any other
        // failure is logged and recorded, and nothing more.
        if (business.listener != null && error != null && error.getOriginResponseObject() != null) {
            Object resultObj = error.getOriginResponseObject();
            if (resultObj instanceof MTopResponse) {
                MTopResponse mTopResponse = (MTopResponse)resultObj;
                business.listener.onFailed(this.request, mTopResponse);
            }
        }
    }

    @Override
    public boolean needUISafety() {
        // Defers to the business listener, and answers false when there is none.
        return business.listener != null ? business.listener.needUISafety() : false;
    }
}
