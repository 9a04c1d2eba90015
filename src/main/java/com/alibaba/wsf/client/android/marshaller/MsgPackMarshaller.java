/*
 * Serializes objects with MessagePack. marshal and unmarshal each create a new MessagePack,
 * register the class with it if no template is found, then write or read.
 */
package com.alibaba.wsf.client.android.marshaller;

import java.io.IOException;

import org.msgpack.MessagePack;

public class MsgPackMarshaller implements IMarshaller {
	private static MsgPackMarshaller instance = new MsgPackMarshaller();

	public static IMarshaller getInstance() {
		return instance;
	}

	private MsgPackMarshaller() {
	}

	public byte[] marshal(Object obj) throws IOException {
		MessagePack pack = new MessagePack();
		// A null obj throws NullPointerException here, before any writing.
		if (needRegister(obj.getClass(), pack)) {
			pack.register(obj.getClass());
		}
		return pack.write(obj);

	}

	/**
	 * lookup throws when MessagePack has no template for the class. The swallowed exception is
	 * what makes this return true.
	 */
	private boolean needRegister(Class clazz, MessagePack pack) {
		boolean needRegister = true;
		try {
			pack.lookup(clazz);
			needRegister = false;
		} catch (Exception e) {
		}

		return needRegister;
	}

	public <R> R unmarshal(byte[] bytes, Class<R> clazz) throws IOException {
		MessagePack pack = new MessagePack();
		if (needRegister(clazz, pack)) {
			pack.register(clazz);
		}
		return pack.read(bytes, clazz);
	}
}
