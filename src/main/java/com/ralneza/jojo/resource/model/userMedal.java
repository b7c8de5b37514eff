package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

/**
 * User header info from getUserMedal, under the key userMedal.
 */
public class userMedal {

	/**
	 * Avatar URL.
	 */
	@Expose
	private String header;
	@Expose
	private String nickname;
	/**
	 * Total medals; 0 when the key is absent.
	 */
	@Expose
	private int medalNum;

	public String getHeader() {
		return header;
	}

	public String getNickname() {
		return nickname;
	}

	public int getMedalNum() {
		return medalNum;
	}

}
