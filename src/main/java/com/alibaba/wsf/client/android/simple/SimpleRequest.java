/*
 * Describes one call: target service, method, arguments, a controleable flag with an optional tag,
 * and a secret key that SimpleProtocolHelper copies into the request payload. The convenience
 * constructors all lead to the four-argument one, with controleable defaulting to true.
 * controleTag and secretKey stay null until their setters are called.
 */
package com.alibaba.wsf.client.android.simple;

import com.alibaba.wsf.client.android.IRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SimpleRequest implements IRequest {
	private String  serviceName;
	private String  methodName;
	private List<Object> params;
	private boolean controleable;
	private String  controleTag;
	private String secretKey;
	
	public SimpleRequest(String serviceName, String methodName) {
		// Collections.emptyList is immutable, so params from this constructor cannot be added to.
		this(serviceName, methodName, Collections.emptyList());
	}
	
	/**
	 * A single argument binds here instead of the varargs form, and a null argument becomes a
	 * one-element list holding null.
	 */
	public SimpleRequest(String serviceName, String methodName, Object param) {
		this(serviceName, methodName, Collections.singletonList(param));
	}
	
	public SimpleRequest(String serviceName, String methodName, Object... params) {
		// Arrays.asList gives a fixed-size list backed by the params array.
		this(serviceName, methodName, Arrays.asList(params));
	}
	
	public SimpleRequest(String serviceName, String methodName, List<Object> params) {
		this(serviceName, methodName, params, true);
	}

	public SimpleRequest(String serviceName, String methodName,
			List<Object> params, boolean controleable) {
		this.serviceName = serviceName;
		this.methodName = methodName;
		// The list is stored as passed, and getParams returns that same list.
		this.params = params;
		this.controleable = controleable;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public List<Object> getParams() {
		return params;
	}

	public boolean isControleable() {
		return controleable;
	}

	public String getControleTag() {
		return controleTag;
	}

	public void setControleTag(String controleTag) {
		this.controleTag = controleTag;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
}
