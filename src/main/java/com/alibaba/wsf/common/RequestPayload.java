/*
 * Carries a service call named "Class.method", with optional session, device and key strings and a
 * list of raw byte[] parameters, and encodes it into one buffer. The service name, session id,
 * device id and secret key are each written as a length byte plus their bytes. These are followed
 * by a parameter count byte, then each parameter as a four-byte length plus its bytes. getBytes
 * first adds up the size and then writes the fields in the order that create reads them back.
 */
package com.alibaba.wsf.common;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestPayload implements IPayload {
    private String          secretKey;
    private String          sessionId;
    private String          deviceId;
    private final String    serviceName;
    /**
     * The constructor replaces a null list with an immutable empty list.
     */
    private List<byte[]>    params;

    public RequestPayload(String serviceName) {
        this(serviceName, null, null, null, null);
    }

    public RequestPayload(String serviceName, String sessionId, String deviceId, String secretKey, List<byte[]> params) {
        this.serviceName = serviceName;
        this.sessionId   = sessionId;
        this.deviceId    = deviceId;
        this.secretKey   = secretKey;

        if (params == null) {
            this.params = Collections.emptyList();
        } else {
            this.params = params;
        }
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<byte[]> getParams() {
        return params;
    }

    public void setParams(List<byte[]> params) {
        this.params = params;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getClassName() {
        if (null == serviceName) {
            return null;
        }

        // Returns the text before the first dot, or the whole name when it has no dot;
        // "User.login" gives "User".
        return serviceName.split("\\.")[0];
    }

    public String getMethodName() {
        if (null == serviceName || !this.serviceName.contains(".")) {
            return null;
        }

        // Returns the text between the first and second dots; "User.login" gives "login".
        return this.serviceName.split("\\.")[1];
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public byte[] getBytes(String charset) {
        try {
            // serviceName is encoded without a null check, unlike the optional strings, so it must
            // be non-null before this is called.
            byte[] bsa = serviceName.getBytes(charset);
            // Counts one length byte plus the name's bytes, plus the session id's length byte;
            // each later capacity++ reserves the next field's length byte, and the last one
            // reserves the parameter count.
            int capacity = 1 + bsa.length + 1;
            byte[] sessionIdBytes = null;
            if (sessionId != null) {
                sessionIdBytes = sessionId.getBytes(charset);
                capacity += sessionIdBytes.length;
            }
            capacity++;
            byte[] deviceIdBytes = null;
            if (deviceId != null) {
                deviceIdBytes = deviceId.getBytes(charset);
                capacity += deviceIdBytes.length;
            }
            capacity++;
            byte[] secretKeyBytes = null;
            if (secretKey != null) {
                secretKeyBytes = secretKey.getBytes(charset);
                capacity += secretKeyBytes.length;
            }
            capacity++;
            for (byte[] bs : params) {
                // Each parameter costs a four-byte length even when it is null; name "A.b", no
                // optional strings and one parameter {1,2} total 5+1+1+1+4+2 = 14 bytes.
                capacity += 4;
                if (bs != null) {
                    capacity += bs.length;
                }
            }

            ByteBuffer buff = ByteBuffer.allocate(capacity);
            buff.put((byte) bsa.length);
            buff.put(bsa);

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

            if (secretKeyBytes != null) {
                buff.put((byte) secretKeyBytes.length);
                buff.put(secretKeyBytes);
            } else {
                buff.put((byte) 0);
            }

            // The count takes one byte, unlike the four-byte parameter lengths.
            buff.put((byte) params.size());
            for (byte[] bs : params) {
                if (bs != null) {
                    buff.putInt(bs.length);
                    buff.put(bs);
                } else {
                    // Null params are written with length 0, which create() decodes as an empty
                    // array at the same index.
                    buff.putInt(0);
                }
            }

            return buff.array();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static RequestPayload create(byte[] data, String charset) {
        try {
            ByteBuffer buff = ByteBuffer.wrap(data);
            // The service name has no null marker: its length byte is read directly, so a length
            // of 0 gives an empty name.
            byte[] bytes = new byte[buff.get()];
            buff = buff.get(bytes);
            String serviceName = new String(bytes, charset);

            String sessionId = null;
            byte size = buff.get();
            if (size > 0) {
                bytes = new byte[size];
                buff = buff.get(bytes);
                sessionId = new String(bytes, charset);
            }

            String deviceId = null;
            size = buff.get();
            if (size > 0) {
                bytes = new byte[size];
                buff = buff.get(bytes);
                deviceId = new String(bytes, charset);
            }

            String secretKey = null;
            size = buff.get();
            if (size > 0) {
                bytes = new byte[size];
                buff = buff.get(bytes);
                secretKey = new String(bytes, charset);
            }

            // Stays null when the count is zero, and the constructor then replaces it with an
            // empty list.
            List params = null;
            size = buff.get();
            if (size > 0) {
                params = new ArrayList();
                for (int j = 0; j < size; ++j) {
                    int len = buff.getInt();
                    // A zero length stands for an empty or null parameter and uses no payload
                    // bytes.
                    if (len == 0) {
                        params.add(new byte[0]);
                        continue;
                    }
                    // A negative length, or one longer than the bytes that remain, stops decoding
                    // with BufferUnderflowException before any array is allocated.
                    if (len < 0 || len > buff.remaining()) {
                        throw new BufferUnderflowException();
                    }
                    bytes = new byte[len];
                    buff.get(bytes);
                    params.add(bytes);
                }
            }
            return new RequestPayload(serviceName, sessionId, deviceId, secretKey, params);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
