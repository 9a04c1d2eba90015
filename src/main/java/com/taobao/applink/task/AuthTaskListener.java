/*
 * Bridges an authorisation result back to an AuthListenerTask: the outcome is written into the
 * shared AppLinkRequest, then the task is cancelled.
 */
package com.taobao.applink.task;

import com.taobao.applink.auth.TBAppLinkAuthListener;
import com.taobao.applink.param.request.AppLinkRequest;

/**
 * Writes the authorisation answer into the task's request and ends the task.
 */
public final class AuthTaskListener implements TBAppLinkAuthListener {
    private final AuthListenerTask task;
    private final AppLinkRequest request;

    public AuthTaskListener(AuthListenerTask task, AppLinkRequest request) {
        this.task = task;
        this.request = request;
    }

    @Override
    public void onSuccess(String result) {
        request.success = true;
        // Written before cancel, so whoever reads the request once the task ends sees the answer.
        request.result = result;
        task.cancel();
    }

    @Override
    public void onFailed(String reason) {
        request.success = false;
        // The failure reason goes into the same result field; only success tells it apart from a
        // success payload.
        request.result = reason;
        task.cancel();
    }
}
