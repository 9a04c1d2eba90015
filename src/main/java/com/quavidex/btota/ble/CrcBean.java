/*
 * Serializable holder of four single-byte values named ssidOrPwd, length, isSussessed and crc,
 * with getters, setters and a toString.
 */
package com.quavidex.btota.ble;

import java.io.Serializable;

public class CrcBean implements Serializable {
	/**
	 * Each field is a Java byte, so values above 127 are stored as negatives.
	 */
	private byte ssidOrPwd;//1byte
	private byte length;    //1byte
	private byte isSussessed;//1byte
	private byte crc;     //1byte

	public CrcBean(byte ssidOrPwd, byte length, byte isSussessed, byte crc) {
		super();
		this.ssidOrPwd = ssidOrPwd;
		this.length = length;
		this.isSussessed = isSussessed;
		this.crc = crc;
	}

	public byte getSsidOrPwd() {
		return ssidOrPwd;
	}

	public void setSsidOrPwd(byte ssidOrPwd) {
		this.ssidOrPwd = ssidOrPwd;
	}

	public byte getLength() {
		return length;
	}

	public void setLength(byte length) {
		this.length = length;
	}

	public byte getIsSussessed() {
		return isSussessed;
	}

	public void setIsSussessed(byte isSussessed) {
		this.isSussessed = isSussessed;
	}

	public byte getCrc() {
		return crc;
	}

	public void setCrc(byte crc) {
		this.crc = crc;
	}

	@Override
	public String toString() {
		// Bytes print as signed decimals, so a crc of 0xF0 shows as -16.
		return "CrcBean [ssidOrPwd=" + ssidOrPwd + ", length=" + length + ", isSussessed=" + isSussessed + ", crc="
				+ crc + "]";
	}

}
