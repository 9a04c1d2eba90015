/*
 * Recording status codes: negative values mean nothing, cancel or an error, 0 means finished with
 * a result, and 1 means still recording.
 */
package com.taobao.speech.asr.internal.common;

/**
 * 录音返回状态参数
 *
 */
public class EngineResultFlag {
    public static final int NOTHING = -1;   //无
    public static final int CANCEL = -2;    //取消录音
    public static final int CONNECT_ERROR = -3;    //网络错误
    public static final int RECORDING_ERROR = -4;    //录音错误
    public static final int OVER = 0;   //结束录音,已经返回结果
    public static final int WORKING = 1;    //正在录音

}
