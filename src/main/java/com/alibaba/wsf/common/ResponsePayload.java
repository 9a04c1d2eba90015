/*
 * Carries a server response (result code, optional session and device ids, result data) and
 * converts it to and from bytes. getBytes sizes one buffer exactly and fills it field by field,
 * and create reads the fields back in the same order. The ids are encoded with the charset the
 * caller passes, so both ends must use the same one.
 */
package com.alibaba.wsf.common;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Wire layout: [resultCode byte][len][sessionId][len][deviceId][int len][resultData]. Empty
 * strings and empty data are sent with length 0 and decode as null.
 */
public class ResponsePayload implements IPayload {
    /**
     * Kept as an int but written as a single byte, so only its low 8 bits travel.
     */
    private int    resultCode;
    private String sessionId;
    private String deviceId;
    private byte[] resultData;

    public ResponsePayload(int resultCode) {
        this(resultCode, null, null, null);
    }

    public ResponsePayload(int resultCode, String sessionId, String deviceId, byte[] resultData) {
        this.resultCode = resultCode;
        this.sessionId  = sessionId;
        this.deviceId   = deviceId;
        this.resultData = resultData;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public byte[] getResultData() {
        return resultData;
    }

    public byte[] getBytes(String charset) {
        try {
            byte[] sessionIdBytes = sessionId == null ? null : sessionId.getBytes(charset);
            byte[] deviceIdBytes = deviceId == null ? null : deviceId.getBytes(charset);

            // Fixed part: one result-code byte, one length byte per id and a four-byte data
            // length. Example: code 0, sessionId "ab", no deviceId and 3 data bytes in a
            // single-byte charset give 7 + 2 + 3 = 12 bytes: 0, 2, 'a', 'b', 0, 0 0 0 3, then the
            // data.
            int capacity = 1 + 1 + 1 + 4;
            if (sessionIdBytes != null) {
                capacity += sessionIdBytes.length;
            }
            if (deviceIdBytes != null) {
                capacity += deviceIdBytes.length;
            }
            if (resultData != null) {
                capacity += resultData.length;
            }

            ByteBuffer buff = ByteBuffer.allocate(capacity);
            buff.put((byte) resultCode);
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
            if (resultData != null) {
                // putInt writes big-endian, ByteBuffer's default order, which getInt in create
                // reads back the same way.
                buff.putInt(resultData.length);
                buff.put(resultData);
            } else {
                buff.putInt(0);
            }
            // The capacity sum fills the backing array exactly, so array() holds nothing beyond
            // the payload.
            return buff.array();
        } catch (UnsupportedEncodingException e) {
            // Rethrown unchecked so callers need not declare it; an unknown charset name ends up
            // here.
            throw new IllegalArgumentException(e);
        }
    }

    public static ResponsePayload create(byte[] data, String charset) {
        try {
            ByteBuffer buff = ByteBuffer.wrap(data);
            // Read back from a signed byte, so codes 0 to 127, every ResultCode among them, come
            // back unchanged.
            int resultCode = buff.get();

            String sessionId = null;
            byte size = buff.get();
            if (size > 0) {
                byte[] bytes = new byte[size];
                // Throws BufferUnderflowException when fewer bytes remain than the length byte
                // claims.
                buff.get(bytes);
                sessionId = new String(bytes, charset);
            }

            String deviceId = null;
            size = buff.get();
            if (size > 0) {
                byte[] bytes = new byte[size];
                buff.get(bytes);
                deviceId = new String(bytes, charset);
            }

            byte[] resultData = null;
            int len = buff.getInt();
            // Checked before allocating, so a corrupt length such as 0x7fffffff fails at once as
            // BufferUnderflowException instead of allocating a huge array.
            if (len < 0 || len > buff.remaining()) {
                throw new BufferUnderflowException();
            }
            if (len > 0) {
                resultData = new byte[len];
                buff.get(resultData);
            }
            return new ResponsePayload(resultCode, sessionId, deviceId, resultData);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
