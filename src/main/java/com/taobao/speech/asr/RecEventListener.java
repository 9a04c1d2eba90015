package com.taobao.speech.asr;

/**
 * All four callbacks carry the payload as a raw String, and parsing it is left to the implementer.
 */
public interface RecEventListener {
	
	/**
	 * 收到商品信息回调
	 * @param  productInfo 商品信息
	 */
	public void onProductInfo(String productInfo);
	
	/**
	 * 收到音乐信息回调
	 * @param  musicInfo 音乐信息
	 */
	public void onMusicInfo(String musicInfo);
	
	/**
	 * 业务透传数据
	 * @param  data  结果
	 */
	public void onBindInfo(String data);
	
	/**
	 * tts 返回数据
	 * @param  tts  数据
	 */
	public void onTTSResult(String tts);
	
}
