package com.aliyun.alink.business.alink;

import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

/**
 * Alink app calls over the MTOP gateway; results arrive on the main thread.
 */
public class ALinkBusinessEx {

    public interface IListener {
        void onSuccess(TransitoryRequest request, TransitoryResponse response);

        void onFailed(TransitoryRequest request, AError error);
    }

    public void request(TransitoryRequest request, final IListener listener) {
        AlinkSenderHelper.getInstance().asyncSend(request, new IOnCallListener() {
            @Override
            public void onSuccess(ARequest req, AResponse response) {
                if (listener != null) {
                    listener.onSuccess((TransitoryRequest) req, (TransitoryResponse) response);
                }
            }

            @Override
            public void onFailed(ARequest req, AError error) {
                if (listener != null) {
                    listener.onFailed((TransitoryRequest) req, error);
                }
            }

            @Override
            public boolean needUISafety() {
                return true;
            }
        });
    }
}
