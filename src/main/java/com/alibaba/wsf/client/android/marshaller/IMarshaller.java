package com.alibaba.wsf.client.android.marshaller;

import java.io.IOException;

/**
 * Turns request and response objects into bytes and back.
 */
public interface IMarshaller {
    /**
     * unmarshal must read back what marshal wrote, given the matching class.
     */
    byte[] marshal(Object obj) throws IOException;

    <R> R unmarshal(byte[] content, Class<R> clazz) throws IOException;
}
