/*
 * Collects the parts of an HTTP request through chained setters that return the builder. build
 * passes the builder itself to HttpRequest, which reads these package-private fields. The nested
 * subclasses only fix the method name, and the GET builder rejects a body.
 */
package com.alibaba.wsf.client.android.http;

import com.alibaba.wsf.client.android.IRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Http请求构建器<br>
 * 用于构造Http请求，构造完毕后调用@see build 方法用于生成Request对象<br>
 *
 *
 */
public abstract class HttpRequestBuilder {

	/**
	 * HashMap keys are case-sensitive; AliServiceHttpClient and ResourceCacheHttpClient look up
	 * exactly Content-Type.
	 */
	Map<String, String> heads = new HashMap<String, String>();
	String method;
	Object body;
	String query;
	String path;
	boolean controleable;
	String controleTag;

	public HttpRequestBuilder(String method) {
		this.method = method;
	}

	/**
	 * 设置controleTag属性
	 * 
	 * @param controleTag
	 */
	public HttpRequestBuilder controleTag(String controleTag) {
		this.controleTag = controleTag;
		return this;
	}

	/**
	 * 设置请求地址
	 * 
	 * @param path
	 */
	public HttpRequestBuilder path(String path) {
		this.path = path;
		return this;
	}

	/**
	 * 设置query串
	 * 
	 * @param query
	 */
	public HttpRequestBuilder query(String query) {
		this.query = query;
		return this;
	}

	/**
	 * 设置传输的正文内容,Get方法请勿使用
	 * 
	 * @param body
	 */
	public HttpRequestBuilder body(String contentType,Object body) {
		this.body = body;
		// A body always sets Content-Type too, so a later head call with that name replaces it,
		// and so does an earlier one set before body.
		this.heads.put("Content-Type", contentType);
		return this;
	}

	/**
	 * 设置controleable属性
	 * 
	 * @param controleable
	 */
	public HttpRequestBuilder controleable(boolean controleable) {
		this.controleable = controleable;
		return this;
	}

	/**
	 * 设置Http请求头
	 * 
	 * @param name
	 *            名称
	 * @param value
	 *            值
	 */
	public HttpRequestBuilder head(String name, String value) {
		this.heads.put(name, value);
		return this;
	}

	/**
	 * 构建Request对象<br>
	 * 
	 * @return request对象
	 */
	public IRequest build() {
		return new HttpRequest(this);
	}

	public static class PUTBuilder extends HttpRequestBuilder {

		public PUTBuilder() {
			super("PUT");
		}

	}

	public static class POSTBuilder extends HttpRequestBuilder {

		public POSTBuilder() {
			super("POST");
		}

	}

	public static class GETBuilder extends HttpRequestBuilder {

		public GETBuilder() {
			super("GET");
		}

		@Override
		public HttpRequestBuilder body(String contentType,Object body) {
			// Throws even when the body is null, so a GET request never carries a Content-Type
			// header from this method.
			throw new UnsupportedOperationException(
					"Get method could not set body ");
		}
	}

}
