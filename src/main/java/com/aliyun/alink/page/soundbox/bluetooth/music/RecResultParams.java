/*
 * Pairs a status code with a speech recognition result in two public fields.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import com.taobao.speech.asr.RecognizeListener;

public class RecResultParams {

	public int status;
	public RecognizeListener.RecognizedResult result;

}
