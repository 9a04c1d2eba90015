/*
 * Receives the outcome of the session refresh started by IotTokenHelper.refreshSession. On
 * success, it goes on to register a new token with the same listener and leaves refreshing set. On
 * failure, it clears refreshing and tells each registered listener plus the caller's listener.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.ArrayList;
import java.util.List;

final class RefreshSessionCallback implements IAlinkLoginCallback {
    final IotTokenHelper.IotTokenListener listener;

    RefreshSessionCallback(IotTokenHelper.IotTokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        ALog.i(IotTokenHelper.logTag, "refreshAccountAndIotToken onSuccess");
        TrackingHelper.record("TotToken.refreshSession");

        // The same listener is handed on, so the caller hears the final token result rather than
        // this refresh step.
        IotTokenHelper.registerIotToken(listener);
    }

    @Override
    public void onFailure(int code, String msg) {
        ALog.e(IotTokenHelper.logTag, "refreshAccountAndIotToken, onFailure code=" + code + ", msg=" + msg);
        TrackingHelper.record("TotToken.refreshSession", code, msg);
        IotTokenHelper.refreshing = false;
        //复制一份监听器列表，在锁外回调
        List<IotTokenHelper.IotTokenListener> cpList = new ArrayList<>();
        synchronized (IotTokenHelper.listeners) {
            cpList.addAll(IotTokenHelper.listeners);
        }

        // The caller's listener is added only if it is not registered already, so it is told once.
        if (listener != null && !cpList.contains(this.listener)) {
            cpList.add(this.listener);
        }

        // Iterating the copy lets a listener add or remove itself during the loop without
        // disturbing the shared list.
        for (IotTokenHelper.IotTokenListener l : cpList) {
            l.onFailure(code, msg);
        }
    }
}
