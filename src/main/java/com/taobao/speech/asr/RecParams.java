package com.taobao.speech.asr;

import android.content.Context;

/**
 * 代理初始化参数
 */
public class RecParams {

	/** 类型，0表示独立app使用，1表示openapi使用 */
	public int mType;
	/** openapi使用的key */
	public String mOpenAppKey;
	/** openapi使用的token */
	public String mOpenToken;
	
	
	/** 只在独立app使用时需要 */
	public String mToken;
	
	/** 只在独立app使用时需要,scene ID */
	public String mUUID;
	/** 上下文 */
	public String mContextStr;
	/** 录音阶段回调 */	
	public StageListener  mStageListener;
	/** 识别结果回调 */
	public RecognizeListener  mRecognizeListener;
	/** 联想词回调 */
	public RecEventListener  mRecEventListener;
	
	/** context必需 */
	public Context  mContext;
	
}
