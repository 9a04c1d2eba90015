/*
 * Writes the secret key as one length byte followed by its encoded bytes, and create reads that
 * layout back; a null key is sent as the single byte 0.
 */
package com.alibaba.wsf.common;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ChallengeCodeRequestPayload implements IPayload {
	private String secretKey;

	public ChallengeCodeRequestPayload(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public byte[] getBytes(String charset) {
		try {
			byte[] bs = null;
			// Starts at one for the length byte.
			int capacity = 1;
			if (secretKey != null) {
				bs = secretKey.getBytes(charset);
				capacity += bs.length;
			}

			ByteBuffer buff = ByteBuffer.allocate(capacity);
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

	public static ChallengeCodeRequestPayload create(byte[] data,
			String charset) {
		try {
			ByteBuffer buff = ByteBuffer.wrap(data);
			String secretKey = null;
			byte size = buff.get();
			// A length of zero or below decodes to a null key, so an empty string and null both
			// come back as null.
			if (size > 0) {
				byte[] bytes = new byte[size];
				buff.get(bytes);
				secretKey = new String(bytes, charset);
			}
			return new ChallengeCodeRequestPayload(secretKey);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
