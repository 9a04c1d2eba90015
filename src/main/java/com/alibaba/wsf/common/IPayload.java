package com.alibaba.wsf.common;

/**
 * Body of a SimpleMessage. getBytes may return null for a payload without a body.
 */
public interface IPayload {
    /**
     * charset encodes any strings in the payload; the decoder must use the same one.
     */
    byte[] getBytes(String charset);
}
