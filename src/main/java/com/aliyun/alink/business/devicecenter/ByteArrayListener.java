package com.aliyun.alink.business.devicecenter;

/**
 * Receives raw bytes produced by an asynchronous operation.
 */
public interface ByteArrayListener{
    /**
     * 回调
     * @param result
     */
    void onData(byte[] result);
}
