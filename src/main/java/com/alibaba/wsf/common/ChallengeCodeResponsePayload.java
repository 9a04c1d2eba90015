/*
 * Packs a result code and a challenge code into exactly five bytes: the low byte of the result
 * code, then the challenge code as a four-byte big-endian int, which is ByteBuffer's default
 * order. create reads the same five bytes back, and neither method uses the charset argument.
 */
package com.alibaba.wsf.common;

import java.nio.ByteBuffer;

public class ChallengeCodeResponsePayload implements IPayload{
	private int resultCode;
	private int challengeCode;
		
	public ChallengeCodeResponsePayload(int resultCode) {
		// A response built without a challenge carries challenge code 0.
		this(resultCode, 0);
	}
	
	public ChallengeCodeResponsePayload(int resultCode, int challengeCode) {
		this.resultCode = resultCode;
		this.challengeCode = challengeCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getChallengeCode() {
		return challengeCode;
	}

	public void setChallengeCode(int challengeCode) {
		this.challengeCode = challengeCode;
	}
	
	public byte[] getBytes(String charset) {
		ByteBuffer buff = ByteBuffer.allocate(5);
        buff.put((byte)resultCode);
        buff.putInt(challengeCode);
		return buff.array();
	}
	
	public static ChallengeCodeResponsePayload create(byte[] data, String charset) {
		ByteBuffer buff = ByteBuffer.wrap(data);
		int resultCode = (int)buff.get();
		int challengeCode = buff.getInt();
		return new ChallengeCodeResponsePayload(resultCode, challengeCode);
		
    }

}
