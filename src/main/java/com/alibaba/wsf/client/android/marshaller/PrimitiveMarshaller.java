/*
 * Hands marshalling of simple-typed bodies to PrimitiveMarshal in both directions, keeping no
 * state of its own.
 */
package com.alibaba.wsf.client.android.marshaller;

import com.alibaba.wsf.common.PrimitiveMarshal;

import java.io.IOException;

/**
 * body是简单类型需要使用此类序列化 boolean,char,byte,short,int,long,float,double,
 * string,byte[]
 */
public class PrimitiveMarshaller implements IMarshaller {

	@Override
	public byte[] marshal(Object obj) throws IOException {
		return PrimitiveMarshal.marshal(obj);
	}

	@Override
	public <R> R unmarshal(byte[] content, Class<R> clazz) throws IOException {
		return PrimitiveMarshal.unmarshal(content, clazz);
	}
}
