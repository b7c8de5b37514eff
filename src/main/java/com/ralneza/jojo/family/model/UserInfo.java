package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

/**
 * A family member's profile from rest/user/userInfo. Not the same as UserInfo_, which is the
 * account's own user, baby and credit info.
 */
public class UserInfo {
	//ralneza, anon or jojotoy
	@Expose
	private String userType;
	@Expose
	private String userName;
	@Expose
	private String userHeader;
	@Expose
	private String userPhone;

	public String getUserType() {
		return userType;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserHeader() {
		return userHeader;
	}

	public String getUserPhone() {
		return userPhone;
	}
}
