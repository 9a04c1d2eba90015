/*
 * Holds one global static switch, isOpenSDK, which starts out false.
 */
package com.aliyun.alink.sdk.bone.plugins;

public class BoneBridgeConfig {

	//默认为false
	public static  boolean isOpenSDK = false;

}
