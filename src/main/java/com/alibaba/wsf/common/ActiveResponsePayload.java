/*
 * Encodes a result code and an optional device id as one result byte, one length byte and the
 * device id's bytes, and create decodes the same layout.
 */
package com.alibaba.wsf.common;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ActiveResponsePayload implements IPayload {
	private int resultCode;
	private String deviceId;

	public ActiveResponsePayload(int resultCode, String deviceId) {
		this.resultCode = resultCode;
		this.deviceId = deviceId;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public byte[] getBytes(String charset) {
		try {

			// Starts at one for the result byte, and the next increment adds the length byte, so a
			// null device id gives the two bytes 0,0 for result 0, and "xyz" gives five bytes.
			int capacity = 1;
			byte[] bs = null;

			capacity += 1;
			if (deviceId != null) {
				bs = deviceId.getBytes(charset);
				capacity += bs.length;
			}

			ByteBuffer buff = ByteBuffer.allocate(capacity);
			// Only the low eight bits of resultCode are written; create reads them back as a
			// signed byte.
			buff.put((byte) resultCode);
			if (bs != null) {
				buff.put((byte) bs.length);
				buff.put(bs);
			} else {
				buff.put((byte) 0);
			}
			return buff.array();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static ActiveResponsePayload create(byte[] data, String charset) {
		try {
			ByteBuffer buff = ByteBuffer.wrap(data);
			int resultCode = (int) buff.get();

			String deviceId = null;
			byte size = buff.get();
			if (size > 0) {
				byte[] bytes = new byte[size];
				buff.get(bytes);
				deviceId = new String(bytes, charset);
			}
			return new ActiveResponsePayload(resultCode, deviceId);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
