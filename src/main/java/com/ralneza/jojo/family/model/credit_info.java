package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The account's points. user_point is null when the key is absent.
 */
public class credit_info implements Serializable {
	private static final long serialVersionUID = 1L;
	//用户积分
	@Expose
	private Integer user_point;

	public Integer getUser_point() {
		return user_point;
	}

	public void setUser_point(Integer user_point) {
		this.user_point = user_point;
	}
}
