package com.taobao.speech.asr;

/**
 * 录音阶段回调
 */
public class StageListener {

	public void onStartRecording(MRecognizer mGLASRConverter){};
	
	public void onStopRecording(MRecognizer mGLASRConverter){};
	
	public void onVoiceVolume(int volume){};
	
	public void onStartRecognizing(MRecognizer mGLASRConverter){};
	
	public void onStopRecognizing(MRecognizer mGLASRConverter){};
	
	/**
	 * Overloads the MRecognizer form of onStopRecording, so a null argument is ambiguous at the
	 * call site.
	 */
	public void onStopRecording(byte[] voiceData){};
	
	public void onVoiceData(short[] buffer, int size){};
	
	public void onVoiceDetected(byte[] voiceData, int index){};

}
