/*
 * Mutable holder for one playable item: a title, image and song URLs, an int image ID, three
 * string IDs and a playing flag. Values are set and read through plain accessors with no checks.
 */
package com.quavidex.btsmartlittedream.bean;

public class AliData {

	private String mImgUrl;// 图片路径

	/**
	 * The IDs default to 0 or the string "0" rather than null, so an unset ID reads as "0". The
	 * title and URLs stay null until they are set.
	 */
	private int mImgId = 0;
	private String mOutId = "0";
	private String mItemId = "0";
	private String mCollectionId = "0";

	private String mSongUrl;

	private String mTitle;// 标题

	private boolean mPlaying = false;// 是否正在播放

	public void setTitle(final String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setImageUrl(String url) {
		mImgUrl = url;
	}

	public String getImageUrl() {
		return mImgUrl;
	}

	public void setSongUrl(final String url) {
		mSongUrl = url;
	}

	public String getSongUrl() {
		return mSongUrl;
	}

	/**
	 * 设置图片ID
	 */
	public void setImgId(int imgId) {
		mImgId = imgId;
	}

	public int getImgId() {
		return this.mImgId;
	}

	public void setOutId(String outId) {
		mOutId = outId;
	}

	public String getOutId() {
		return mOutId;
	}

	public void setItemId(String itemId) {
		mItemId = itemId;
	}

	public String getItemId() {
		return mItemId;
	}

	public void setCollectionId(String collectionId) {
		mCollectionId = collectionId;
	}

	public String getCollectionId() {
		return mCollectionId;
	}

	public void setPlaying(boolean flag) {
		mPlaying = flag;
	}

	public boolean getPlaying() {
		return mPlaying;
	}
}
