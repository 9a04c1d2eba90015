/*
 * Base listener with empty bodies for every recording-stage callback, so a subclass overrides only
 * the stages it needs; onStopRecording is overloaded for the recognizer and for the raw voice
 * bytes.
 */
package com.taobao.speech.asr;

/**
 * 录音阶段回调
 */
public class StageListener {

	public void onStartRecording(MRecognizer recognizer){};
	
	public void onStopRecording(MRecognizer recognizer){};
	
	public void onVoiceVolume(int volume){};
	
	public void onStartRecognizing(MRecognizer recognizer){};
	
	public void onStopRecognizing(MRecognizer recognizer){};
	
	public void onStopRecording(byte[] voiceData){};
	
	public void onVoiceData(short[] buffer, int size){};
	
	public void onVoiceDetected(byte[] voiceData, int index){};

}
