/*
 * Abstract base for AppLink tasks that hold their request; subclasses supply init, execute and
 * cancel.
 */
package com.taobao.applink.task;

import android.content.Context;

import com.taobao.applink.param.request.AppLinkRequest;

public abstract class BaseAppLinkTask {
    public AppLinkRequest request;

    public abstract void execute();

    public abstract void cancel();

    public abstract void init(Context context, AppLinkRequest request);
}
