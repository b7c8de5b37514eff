/*
 * Wraps one userMedal object under the key userMedal so that Gson can map it from a response.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

public class userMedalResult {

	/**
	 * 返回值
	 */
	@Expose
	private userMedal userMedal;

	public userMedal getUserMedal() {
		return userMedal;
	}

	public void setUserMedal(userMedal userMedal) {
		this.userMedal = userMedal;
	}
}
