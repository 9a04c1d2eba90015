/*
 * Listener for an unregister call: it logs and records each outcome through TrackingHelper, then
 * passes it on to an optional IotTokenListener.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;

/**
 * Result of unregisterIotToken: on success the stored token is dropped.
 */
public class UnregisterIotTokenCallback implements IOnCallListener {
    final IotTokenHelper.IotTokenListener listener;

    public UnregisterIotTokenCallback(IotTokenHelper.IotTokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ARequest request, AResponse response) {
        ALog.i(IotTokenHelper.logTag, "unregisterIotToken successfully");
        TrackingHelper.record("TotToken.unregisterIotToken");
        // The clear runs before the listener is told, so the listener runs only after
        // clearIotToken has returned.
        IotTokenHelper.clearIotToken();
        if (listener != null) {
            // onSuccess is given null, since nothing from the reply is passed on.
            listener.onSuccess(null);
        }
    }

    @Override
    public void onFailed(ARequest request, AError error) {
        ALog.e(IotTokenHelper.logTag, "fail to unregisterIotToken, code=" + error.getCode() + ", msg" + error.getMsg());
        TrackingHelper.record("TotToken.unregisterIotToken", error.getCode(), error.getMsg());
        // Without a listener the failure is only logged and recorded.
        if (listener != null) {
            listener.onFailure(error.getCode(), error.getMsg());
        }
    }

    @Override
    public boolean needUISafety() {
        // false: these results are not asked for on the main thread.
        return false;
    }
}
