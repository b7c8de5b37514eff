/*
 * Alternate login response: Gson-mapped and Serializable, it pairs an auth_info object with
 * user_info instead of LoginResult's flat token and baby, credit, medal and bind data.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LoginResult_v2 implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private auth_info auth_info;
	@Expose
	private user_info user_info;

	public auth_info getAuth_info() {
		return auth_info;
	}
	public void setAuth_info(auth_info auth_info) {
		this.auth_info = auth_info;
	}
	
	public user_info getUser_info() {
		return user_info;
	}
	public void setUser_info(user_info user_info) {
		this.user_info = user_info;
	}

}
