/*
 * Describes the mtop request that fetches the devices bound to the current user, API version 1.0,
 * with login and session needed. It carries no parameters besides a request context that is stored
 * and returned as is.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.mtop.IMTopRequest;

/**
 * 获取用户已绑定设备信息的mtop请求
 * 
 */
public class DevicesByUserRequest implements IMTopRequest {

	private String apiName = "mtop.alink.app.core.devices.getbyuser";

	private String version = "1.0";

	private boolean needLogin = true;
	private boolean needSession = true;
	private String extra = null;
	private String requestContext = null;

	@Override
	public String getRequestContext() {
		return requestContext;
	}

	@Override
	public void setRequestContext(String context) {
		requestContext = context;
	}

}
