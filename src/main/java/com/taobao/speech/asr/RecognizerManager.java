/*
 * Process-wide singleton holding recognition settings: a flag to close VAD, a token, content and
 * the ScreenParams. Getters and setters read and write plain fields, so a value persists until it
 * is set again.
 */
package com.taobao.speech.asr;

/**
 * 配置管理类
 */
public class  RecognizerManager{

	private boolean mCloseVad;
	private String mToken;
	private String mContent;
	private ScreenParams mScreenParams;
	private RecognizerManager() {
	}
	
	public static RecognizerManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The holder class is initialized on the first getInstance call, so the instance is created
	 * lazily and exactly once by JVM class initialization.
	 */
	private static class SingletonHolder {
		public static final RecognizerManager INSTANCE = new RecognizerManager();
	}
	
	public  boolean isCloseVad(){
		return mCloseVad;
	}
	
	public  void setCloseVad(boolean closeVad){
		mCloseVad = closeVad;
	}
	
	public  String getToken(){
		return mToken;
	}
	
	public  void setToken(String token){
		mToken = token;
	}
	
	public  String getContent(){
		return mContent;
	}
	
	public  void setContent(String content){
		mContent = content;
	}
	
	public void setScreenParams(ScreenParams params){
		mScreenParams = params;
	}
	
	public ScreenParams getScreenParams(){
		return mScreenParams;
	}
}
