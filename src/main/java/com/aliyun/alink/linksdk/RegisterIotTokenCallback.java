/*
 * Handles the reply to the token registration request. On success, it reads the token field from
 * the JSON body, stores it through IotTokenHelper.saveIotToken and clears refreshing. It then
 * passes the token to each registered listener and to the caller's listener. On failure, it clears
 * refreshing and passes the error code and message to the same set of listeners.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

import java.util.ArrayList;
import java.util.List;

final class RegisterIotTokenCallback implements IOnCallListener {

    final IotTokenHelper.IotTokenListener listener;

    RegisterIotTokenCallback(IotTokenHelper.IotTokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ARequest request, AResponse response) {
        ALog.i(IotTokenHelper.logTag, "registerIotToken successfully");
        TrackingHelper.record("TotToken.registerIotToken");
        TransitoryResponse tResponse = (TransitoryResponse) response;
        // The body is expected to be a JSON string. A missing token field yields null, which is
        // still saved and delivered.
        String dataStr = (String)tResponse.data;
        JSONObject obj = JSONObject.parseObject(dataStr);
        String newToken = obj.getString("token");
        IotTokenHelper.saveIotToken(newToken);
        // Cleared after saving and before the listeners run, so the listeners already see
        // isRefreshing as false.
        IotTokenHelper.refreshing = false;
        //复制一份监听器列表，在锁外回调
        List<IotTokenHelper.IotTokenListener> cpList = new ArrayList<>();
        synchronized (IotTokenHelper.listeners) {
            cpList.addAll(IotTokenHelper.listeners);
        }

        // Checked against the registered list, so a listener that is both registered and passed in
        // gets a single call.
        if (listener != null && !cpList.contains(this.listener)) {
            cpList.add(this.listener);
        }

        for (final IotTokenHelper.IotTokenListener l : cpList) {
            l.onSuccess(newToken);
        }
    }

    @Override
    public void onFailed(ARequest request, AError error) {
        // The flag is cleared before logging and notifying, which matches the order used on
        // success.
        IotTokenHelper.refreshing = false;
        ALog.e(IotTokenHelper.logTag, "fai to registerIotToken, code=" + error.getCode() + ", msg" + error.getMsg());
        TrackingHelper.record("TotToken.registerIotToken", error.getCode(), error.getMsg());
        //复制一份监听器列表，在锁外回调
        List<IotTokenHelper.IotTokenListener> cpList = new ArrayList<>();
        synchronized (IotTokenHelper.listeners) {
            cpList.addAll(IotTokenHelper.listeners);
        }

        // The same dedup as on success, so a listener that is both registered and passed in hears
        // a failure only once.
        if (listener != null && !cpList.contains(this.listener)) {
            cpList.add(this.listener);
        }

        for (IotTokenHelper.IotTokenListener l : cpList) {
            l.onFailure(error.getCode(), error.getMsg());
        }
    }

    @Override
    public boolean needUISafety() {
        // Always false, whereas MTopCallListener defers this answer to its business listener.
        return false;
    }

}
