package com.taobao.speech.asr.internal.connector;

/**
 * Some define for network
 * @hide
 */
public class NetDefine {
	/**
	 * Milliseconds: 5000 ms to connect, 10000 ms to read.
	 */
	public static final int HTTP_CONNECT_TIMEOUT = 1000 * 5;
	public static final int HTTP_READ_TIMEOUT = 1000 * 10;
}
