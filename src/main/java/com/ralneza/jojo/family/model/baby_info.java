package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One baby of the account. birthday is yyyy-MM-dd. Any field is null when its key is absent.
 */
public class baby_info implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private String id;
	@Expose
	private String nickname;
	@Expose
	private String birthday;
	@Expose
	private String gender;
	//头像地址
	@Expose
	private String header;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}

	public String getHeader() {
		return header;
	}
}
