/*
 * Stateless heartbeat message shared as one lazily created instance whose getBytes returns null,
 * meaning it has no body.
 */
package com.alibaba.wsf.common;

public class HeartbeatPayload implements IPayload {
    private static class SingletonHolder {
        private static final HeartbeatPayload INSTANCE = new HeartbeatPayload();
    }

    public static HeartbeatPayload getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public byte[] getBytes(String charset) {
        return null;
    }

}
