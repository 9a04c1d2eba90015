/*
 * Describes the mtop request for the binding auth-token API, version 1.0, which needs login and
 * session. The caller sets the uuid and binding token before sending, and the request context is
 * stored and returned unchanged.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.mtop.IMTopRequest;

/**
 * 获取authToken的mtop请求
 * 
 */
public class AuthTokenRequest implements IMTopRequest {

	private String apiName = "mtop.alink.uc.binding.authtoken.get";

	private String version = "1.0";

	private boolean needLogin = true;
	private boolean needSession = true;
	private String extra = null;
	private String requestContext = null;
	private String uuid=null;
	private String bindingToken=null;

	@Override
	public String getRequestContext() {
		return requestContext;
	}

	@Override
	public void setRequestContext(String context) {
		requestContext = context;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setBindingToken(String token) {
		this.bindingToken = token;
	}

}
