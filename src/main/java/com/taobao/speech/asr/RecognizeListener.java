/*
 * Callback interface for speech recognition: one method delivers results with a type code, the
 * other reports whether the service is reachable and busy. RecognizedResult is a Serializable bag
 * of public string fields plus an int type.
 */
package com.taobao.speech.asr;

import java.io.Serializable;

/**
 * 识别结果回调接口
 */

public interface RecognizeListener {

	/**
	 * 识别结果返回
	 * @param result 识别结果内容
	 */
	public void onRecognizingResult(int type,RecognizedResult result);
	
	/**
	 * 服务是否可用的回调
	 * @param statOK false表示服务不可用，应该是连不上服务器，true是服务可用
	 * @param busy true 忙，false 不忙
	 */
	public void onServiceStatChanged(boolean statOK,boolean busy);
	
	/**
	 * 结果信息
	 */
	public class RecognizedResult implements Serializable{
		
	    public String recognizedString;
	    public String nlpString;
	    public String finish;
	    public String serviceData;
	    public String statusCode;
	    public String bizCode;
	    public String result;
	    public String asrOut;
	    public String uid;
	    public String resp;
	    public String context;	    
	    public String[] results;
	    
	    public int type; 

	}
}
