/*
 * Serializable record of one exchange: the user's request, a time string and the response. It can
 * be filled through the no-argument constructor plus setters, or through the three-argument
 * constructor.
 */
package com.quavidex.btsmartlittedream.bean;

import java.io.Serializable;

public class SpeechCtrHistoryEntity implements Serializable{
	private String userRequest;
	/**
	 * The time is kept as a plain String with no format check, so any ordering by it depends on
	 * the text the caller supplies.
	 */
	private String time;
	private String userResponse;

	public SpeechCtrHistoryEntity() {
	}

	public SpeechCtrHistoryEntity(String userRequest, String time,
			String userResponse) {
		this.userRequest = userRequest;
		this.time = time;
		this.userResponse = userResponse;
	}

	public String getUserRequest() {
		return userRequest;
	}

	public void setUserRequest(String userRequest) {
		this.userRequest = userRequest;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserResponse() {
		return userResponse;
	}

	public void setUserResponse(String userResponse) {
		this.userResponse = userResponse;
	}
}
