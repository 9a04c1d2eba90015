/*
 * Encodes and decodes an activation request as length-prefixed fields in a ByteBuffer: session id,
 * device id, then a flag byte that is followed by the heartbeat interval when the interval is
 * non-zero. getBytes sizes the buffer first and then writes the fields in the same order that
 * create reads them back. The secret key is held in memory but never written, so create always
 * yields a null key.
 */
package com.alibaba.wsf.common;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ActiveRequestPayload implements IPayload {
    private int    heartbeatInterval;
    private String deviceId;
    private String secretKey;
    private String sessionId;

    public ActiveRequestPayload(String sessionId, String deviceId, String secretKey, int heartbeatInterval) {
        this.deviceId          = deviceId;
        this.secretKey         = secretKey;
        this.sessionId         = sessionId;
        this.heartbeatInterval = heartbeatInterval;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    public int getHeartbeatInterval() {
        return this.heartbeatInterval;
    }

    public byte[] getBytes(String charset) {
        try {
            // Each string field costs one length byte plus its encoded bytes, the flag costs one
            // byte, and a non-zero interval costs one more; session "ab", no device id and
            // interval 30 give 3+1+2 = 6 bytes: 2,'a','b',0,1,30.
            int capacity = 0;
            byte[] sessionIdBytes = null;

            if (sessionId != null) {
                sessionIdBytes = sessionId.getBytes(charset);
                capacity += 1 + sessionIdBytes.length;
            } else {
                capacity += 1;
            }

            byte[] deviceIdBytes = null;
            capacity += 1;
            if (deviceId != null) {
                deviceIdBytes = deviceId.getBytes(charset);
                capacity += deviceIdBytes.length;
            }

            capacity += 1;
            if (heartbeatInterval != 0) {
                capacity += 1;
            }

            ByteBuffer buff = ByteBuffer.allocate(capacity);
            if (sessionIdBytes != null) {
                buff.put((byte) sessionIdBytes.length);
                buff.put(sessionIdBytes);
            } else {
                buff.put((byte) 0);
            }

            if (deviceIdBytes != null) {
                buff.put((byte) deviceIdBytes.length);
                buff.put(deviceIdBytes);
            } else {
                buff.put((byte) 0);
            }

            if (heartbeatInterval != 0) {
                buff.put((byte) 1);
                // The interval is narrowed to a single byte, so only its low eight bits are
                // written.
                buff.put((byte) heartbeatInterval);
            } else {
                buff.put((byte) 0);
            }

            return buff.array();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }

    }

    public static ActiveRequestPayload create(byte[] data, String charset) {
        try {
            ByteBuffer buff      = ByteBuffer.wrap(data);
            String     sessionId = null;
            byte       size      = buff.get();
            // A length byte read as zero or negative leaves the field null, which matches how
            // getBytes marks a null string.
            if (size > 0) {
                byte[] bytes = new byte[size];
                buff      = buff.get(bytes);
                sessionId = new String(bytes, charset);
            }

            String deviceId = null;
            size = buff.get();
            if (size > 0) {
                byte[] bytes = new byte[size];
                buff     = buff.get(bytes);
                deviceId = new String(bytes, charset);
            }

            int heartbeatInterval = 0;
            byte isHeartbeat      = buff.get();
            // Only the lowest bit of the flag byte is tested; when it is clear, no interval byte
            // is read and the interval stays 0.
            if ((isHeartbeat & 0x1) == 1) {
                heartbeatInterval = buff.get();
            }

            return new ActiveRequestPayload(sessionId, deviceId, null, heartbeatInterval);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
