/*
 * Holds fixed SDK version values, of which only the full version string is exposed.
 */
package com.aliyun.alink.linksdk;

public class SdkVersion {
	private static String versionName = "0.2.1";
	private static int buildNumber = 45;
	private static String fullVersion = "0.2.1_45_201709131749";
	
	public static String getFullVersion() {
		return fullVersion;
	}
}
