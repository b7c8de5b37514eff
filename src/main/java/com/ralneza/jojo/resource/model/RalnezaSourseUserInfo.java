package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

/**
 * Content-server user from V1/getUserInfo. Its id is compared as text with the toy's bound
 * "userId".
 */
public class RalnezaSourseUserInfo {

	@Expose
	private long id;

	public long getId() {
		return id;
	}

}
