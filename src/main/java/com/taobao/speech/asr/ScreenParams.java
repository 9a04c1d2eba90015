/*
 * Plain holder of client, memory, locale, package, scene and system info strings plus a
 * screen-open flag, kept by RecognizerManager.
 */
package com.taobao.speech.asr;

public class ScreenParams{
	public String mClientVersion;
	public String mMemory;
	public String mLocaleInfo;
	public String mPackageInfo;
	public String mSceneInfo;
	public String mSystemInfo;
	
	public boolean mScreenOpen;
}
