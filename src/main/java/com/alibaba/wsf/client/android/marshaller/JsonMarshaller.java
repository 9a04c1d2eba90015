/*
 * Converts objects to UTF-8 JSON bytes and back with fastjson, through one shared instance that is
 * created on first use by the holder class.
 */
package com.alibaba.wsf.client.android.marshaller;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

public class JsonMarshaller implements IMarshaller {
	private static class SingletonHolder {
		private static final JsonMarshaller INSTANCE = new JsonMarshaller();
	}

	public static final JsonMarshaller getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private JsonMarshaller() {
	}

	@Override
	public byte[] marshal(Object obj) throws IOException {
		if (obj == null) return null;
		
		return JSON.toJSONString(obj).getBytes("UTF-8");
	}

	@Override
	public <R> R unmarshal(byte[] content, Class<R> clazz) throws IOException {
		// Null or empty content gives null instead of a parse error.
		if (content == null || content.length == 0) return null;

		// A byte[] target gets the input array itself, with no JSON parsing.
		if (byte[].class.equals(clazz))
			return (R) content;

		return JSON.parseObject(content, clazz);
	}
}
