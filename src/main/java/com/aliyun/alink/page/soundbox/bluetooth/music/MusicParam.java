/*
 * Carries either a response id, target and params, or a TTS URL and a music URL; each constructor
 * leaves the other group's fields unset.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

public class MusicParam {
	public int mRespId;
	public String mTarget;
	public String mParams;
	public String mTTSUrl;
	public String mMusicUrl;
	public MusicParam(int respId, String params, String target) {
		mRespId = respId;
		mParams = params;
		mTarget = target;
	}
	public MusicParam(String url, String musicUrl) {
		mTTSUrl = url;
		mMusicUrl = musicUrl;
	}
}
