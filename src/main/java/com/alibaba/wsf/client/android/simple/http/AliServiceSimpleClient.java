/*
 * Sends SimpleRequests to the configured host as an HTTP POST of a SimpleMessage body and decodes
 * the SimpleMessage reply, filling in AliServiceHttpClient's encode and decode steps. Session and
 * device ids live in two PropertyHolder stores under the config's temp work path. encode reads
 * them into every outgoing payload, and decode stores what the server returns. Reply data passes
 * through the encryptor, using a key from the config's generator, before it is unmarshalled. A
 * null listener or encryptor in the config is replaced by the matching LAZY_ constant.
 */
package com.alibaba.wsf.client.android.simple.http;

import com.alibaba.wsf.client.android.IAliServiceClientConfig;
import com.alibaba.wsf.client.android.IRequest;
import com.alibaba.wsf.client.android.ISecretKeyGennerator;
import com.alibaba.wsf.client.android.ISessionStateListener;
import com.alibaba.wsf.client.android.RequestHandleExecption;
import com.alibaba.wsf.client.android.http.AliServiceHttpClient;
import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.client.android.simple.SimpleProtocolHelper;
import com.alibaba.wsf.client.android.simple.SimpleRequest;
import com.alibaba.wsf.client.android.util.PropertyHolder;
import com.alibaba.wsf.common.IEncryptor;
import com.alibaba.wsf.common.ResponsePayload;
import com.alibaba.wsf.common.ResultCode;
import com.alibaba.wsf.common.SimpleMessage;
import com.wsf.squareup.okhttp.MediaType;
import com.wsf.squareup.okhttp.Request;
import com.wsf.squareup.okhttp.RequestBody;
import com.wsf.squareup.okhttp.Response;

import java.io.IOException;

public class AliServiceSimpleClient extends AliServiceHttpClient {
	private final PropertyHolder sessionHolder;
	private final PropertyHolder deviceHolder;	
	private final ISessionStateListener sessionStateListener;
	private IEncryptor encryptor;
	
	public AliServiceSimpleClient(IAliServiceClientConfig config) {
		super(config);
		// Session and device ids are kept in separate subdirectories so that saving or clearing
		// one does not touch the other.
		sessionHolder = new PropertyHolder(config.getTempWorkPath() + "/session", "session.http");
		deviceHolder  = new PropertyHolder(config.getTempWorkPath() + "/device", "device");
		sessionStateListener = (config.getSessionStateListener() == null) ? ISessionStateListener.LAZY_LISTENER : config.getSessionStateListener();
		encryptor = (config.getEncryptor() == null) ? IEncryptor.LAZY_ENCRYPTOR : config.getEncryptor();
	}

	@Override
	protected Request encode(IRequest in, IMarshaller marshaller) {
		try {
			String sessionId = sessionHolder.get();
			String deviceId = deviceHolder.get();
			// The cast means only SimpleRequest is accepted. Any other IRequest causes a
			// ClassCastException, which is wrapped below.
			SimpleMessage requestMessage = SimpleProtocolHelper.createRequestMessage((SimpleRequest)in, sessionId, deviceId, marshaller);
			// The message is serialized as UTF-8 bytes and sent as an opaque octet-stream body.
			RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), requestMessage.getBytes("UTF-8"));
			Request httpRequest = new Request.Builder().url(config.getHost())
				.post(body).build();

			return httpRequest;
		} catch (Exception e) {
			// Every failure while encoding reaches callers as RequestHandleExecption.
			throw new RequestHandleExecption(e);
		}
	}
	
	private String getSecretKey() {
		ISecretKeyGennerator gennerator = config.getSecretKeyGennerator();
		// Without a configured generator the key is null, and that null is what the encryptor
		// receives in decode.
		return gennerator == null ? null : gennerator.gennerate();
	}

	@Override
	protected <R> R decode(Response response, Class<R> clazz, IMarshaller marshaller) {
		try {
			// The reply is read as UTF-8 and its payload is cast to ResponsePayload, so any other
			// payload type fails and is wrapped.
			SimpleMessage message = SimpleMessage.create(response.body().bytes(), "UTF-8");
			ResponsePayload payload = (ResponsePayload) message.getPayload();

			// Session and device state are updated before decryption, so they are stored even if
			// decryption or unmarshalling then throws.
			this.handleSession(payload.getResultCode(), payload.getSessionId());
			this.handleDevice(payload.getDeviceId());
			byte[] responseBytes = encryptor.decrypt(getSecretKey(), payload.getResultData());
			return marshaller.unmarshal(responseBytes, clazz);
		} catch (IOException e) {
			throw new RequestHandleExecption(e);
		} catch(Exception e) {
			// Both catch branches wrap the error, so callers see only RequestHandleExecption.
			throw new RequestHandleExecption(e);
		}
	}
	
	private void handleDevice(String deviceId) throws IOException {
		System.err.println("deviceId id: " + deviceId);
		// The device id is stored from every decoded reply, whatever the result code.
		deviceHolder.save(deviceId);
	}
	
	private void handleSession(int resultCode, String sessionId) throws IOException {
		// the session id is a credential and is not written to the log
		System.err.println("code: " + resultCode + ", session id present: " + (sessionId != null));
		// A missing session id or a loginError code clears the stored session and reports it
		// invalid. Otherwise the new id is saved, and onSessionEffective fires only when save
		// returns true.
		if(sessionIsInvalid(resultCode, sessionId)) {
			sessionHolder.clear();
			sessionStateListener.onSessionInvalid();
		}else if(sessionHolder.save(sessionId)) {
			sessionStateListener.onSessionEffective();
		}
	}
	
	private boolean sessionIsInvalid(int resultCode, String sessionId) {
		// ResultCode.getResultCode maps the numeric code to its enum, which is then compared
		// against loginError.
		return sessionId == null || ResultCode.loginError.equals(ResultCode.getResultCode(resultCode));
	}
}
