/*
 * Stateless disconnect command shared as one lazily created instance; it has no body, so getBytes
 * returns null.
 */
package com.alibaba.wsf.common;

public class DisconnectCommandPayload implements IPayload {
    private static class SingletonHolder {
        private static final DisconnectCommandPayload INSTANCE = new DisconnectCommandPayload();
    }

    public static DisconnectCommandPayload getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public byte[] getBytes(String charset) {
        return null;
    }

}
