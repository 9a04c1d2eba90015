/*
 * Supplies the encode, send and decode steps of AbstractAliServiceClient on OkHttp. It turns an
 * HttpRequest into an OkHttp request, runs it synchronously and unmarshals the response body. A
 * session id is kept in a PropertyHolder under the config's temp work path. encode sends the
 * stored id as a header, while decode and doRequest clear it and notify the session listener on a
 * 401 or, in decode, when the response has no session header.
 */
package com.alibaba.wsf.client.android.http;

import com.alibaba.wsf.client.android.AbstractAliServiceClient;
import com.alibaba.wsf.client.android.IAliServiceClientConfig;
import com.alibaba.wsf.client.android.IRequest;
import com.alibaba.wsf.client.android.ISessionStateListener;
import com.alibaba.wsf.client.android.RequestHandleExecption;
import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.client.android.util.PropertyHolder;
import com.wsf.squareup.okhttp.Call;
import com.wsf.squareup.okhttp.MediaType;
import com.wsf.squareup.okhttp.OkHttpClient;
import com.wsf.squareup.okhttp.Request;
import com.wsf.squareup.okhttp.RequestBody;
import com.wsf.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 基于OkHttp的http客户端
 * 
 * 
 */
public class AliServiceHttpClient extends
		AbstractAliServiceClient<Request, Response> {

	private static final String SESSION_KEY = "sessionId";
	
	private OkHttpClient httpClient;
	private PropertyHolder sessionHolder;

	private ISessionStateListener sessionStateListener;

	public AliServiceHttpClient(IAliServiceClientConfig config) {
		super(config);
		init();
	}

	private void init() {
		this.httpClient = new OkHttpClient();
		this.sessionHolder = new PropertyHolder(this.config.getTempWorkPath()+"/session", "session.http");
		// A missing listener is replaced by LAZY_LISTENER, so later calls need no null check.
		this.sessionStateListener = this.config.getSessionStateListener() == null ? ISessionStateListener.LAZY_LISTENER
				: this.config.getSessionStateListener();
	}

	@Override
	protected <R> R decode(Response response, Class<R> resultClass,
			IMarshaller marshaller) {

		try {
			String session = response.header(SESSION_KEY);
			// A reply with no sessionId header counts as invalid as well, so it clears the stored
			// session. Otherwise the listener hears of the session only when save returns true.
			if(this.sessionIsInvalid(response.code(), session)){
				this.sessionHolder.clear();
				this.sessionStateListener.onSessionInvalid();
			}else if(this.sessionHolder.save(session)){
				this.sessionStateListener.onSessionEffective();
			}
			// The whole body is read into memory. Any failure here, IO or not, is rethrown as
			// RequestHandleExecption.
			return marshaller.unmarshal(response.body().bytes(),
					resultClass);
		} catch (IOException e) {
			throw new RequestHandleExecption(e);
		}catch(Exception e){
			throw new RequestHandleExecption(e);
		}
	}

	@Override
	protected Request encode(IRequest request, IMarshaller marshaller) {
		HttpRequest httpRequest = (HttpRequest) request;
		try {
			Object objbody = httpRequest.getBody();
			RequestBody body = null;
			if (objbody != null) {
				byte[] requestBody = marshaller.marshal(objbody);
				// The Content-Type comes from the header set by HttpRequestBuilder.body; a request
				// without a body object is sent with a null body.
				MediaType mediaType = MediaType.parse(httpRequest.getHead("Content-Type"));
				body = RequestBody.create(mediaType, requestBody);
			}

			Request.Builder requestBuilder = new Request.Builder();
			// The path is joined to the host with a single slash, and the stored session id, once
			// there is one, is sent on every request.
			if (this.sessionHolder.get() != null) requestBuilder.addHeader(SESSION_KEY, this.sessionHolder.get());
			return requestBuilder.url(this.config.getHost() + "/"+ httpRequest.getPath())
			.method(httpRequest.getMethod(), body).build();

		} catch (IOException e) {
			throw new RequestHandleExecption(e);
		}
	}

	@Override
	protected Response doRequest(Request httpRequestBase) {
		try {
			Call call = httpClient.newCall(httpRequestBase);
			Response response = call.execute();
			// OkHttp treats only 2xx codes as successful. On any other code the body is closed to
			// release the connection, and the status code becomes the exception message; a 401
			// also clears the stored session first.
			if (response.isSuccessful()) {
			    return response;
			}else{
			    if (response.code() == 401) {
			        this.sessionHolder.clear();
			        this.sessionStateListener.onSessionInvalid();
			    }
			    response.body().close();
			    System.err.println("error, code: "+response.code());
                throw new RequestHandleExecption(String.valueOf(response.code()));
			}
		} catch (IOException e) {
			throw new RequestHandleExecption(e);
		}
	}

	/**
	 * The session is invalid when the header is absent or the status is 401, whatever the header
	 * holds.
	 */
	private boolean sessionIsInvalid(int httpstatus, String session) {
		return session== null
				|| httpstatus == 401;
	}
}
