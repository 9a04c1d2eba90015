/*
 * Builds a Request-type SimpleMessage from a SimpleRequest. Service and method are joined into one
 * dotted name, each parameter is marshalled separately with the given marshaller, and these are
 * packed with the session id, device id and the request's secret key into a RequestPayload.
 */
package com.alibaba.wsf.client.android.simple;

import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.common.MessageType;
import com.alibaba.wsf.common.RequestPayload;
import com.alibaba.wsf.common.SimpleMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleProtocolHelper {

	private SimpleProtocolHelper() {
	}

	public static SimpleMessage createRequestMessage(SimpleRequest request,
			String sessionId, String deviceId, IMarshaller marshaller)
			throws IOException {
		// For example, service "user" and method "login" give "user.login".
		String method = request.getServiceName() + '.'
				+ request.getMethodName();

		// Null params stay null in the payload, while an empty list gives an empty list of byte
		// arrays.
		List<byte[]> params = null;
		if (request.getParams() != null) {
			params = new ArrayList<byte[]>();
			for (Object obj : request.getParams()) {
				byte[] content = marshaller.marshal(obj);
				params.add(content);
			}
		}

		RequestPayload payload = new RequestPayload(method, sessionId, deviceId, request.getSecretKey(), params);

		return new SimpleMessage(MessageType.Request.getNum(), payload);
	}
}
