/*
 * Runs an authorization request for an app key through a listener. init, given a non-null context
 * and request, stores the request and swaps in an AuthTaskListener wrapping this task. execute
 * then passes that listener to AuthRequest.authorize.
 */
package com.taobao.applink.task;

import android.content.Context;

import com.taobao.applink.auth.AuthRequest;
import com.taobao.applink.auth.TBAppLinkAuthListener;
import com.taobao.applink.param.request.AppLinkRequest;

public final class AuthListenerTask extends BaseAppLinkTask {
	public TBAppLinkAuthListener listener;
	public String appKey;

	public AuthListenerTask(TBAppLinkAuthListener listener,String appKey) {
		super();
		this.listener = listener;
		this.appKey = appKey; 
	}

	@Override
	public final void execute() {
		// With no listener there is nowhere to report, so nothing runs.
		if(listener==null) return;
		(new AuthRequest(listener)).authorize(appKey);
	}
	
	@Override
	public final void cancel() {
	}
	
	@Override
	public final void init(Context context, AppLinkRequest request) {
		if(context==null||request==null) {
			return;
		}
		// The task's own listener wraps this task and the request in place of the caller's listener.
		AuthTaskListener taskListener = new AuthTaskListener(this, request);
		this.request = request;
		this.listener = taskListener;
	}
}
