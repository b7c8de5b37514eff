/*
 * Gson-mapped login response carrying the auth token, the user, a list of babies, credit details,
 * a list of user medals and bind details.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.resource.model.bind_info;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so a whole result can be written with Java serialization; the explicit id keeps
 * that form stable across compatible changes.
 */
public class LoginResult implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private String authToken;
	@Expose
	private user_info user_info;
	/**
	 * Gson leaves this list null when the key is absent, so callers must check for null before
	 * iterating; the same holds for medal_info.
	 */
	@Expose
	private List<baby_info> baby_info;
	@Expose
	private credit_info credit_info;
	@Expose
	private List<medal_info_user> medal_info;
	/**
	 * Typed by bind_info from the resource model package rather than this one.
	 */
	@Expose
	private bind_info bind_info;
	
	/**
	 * 登录鉴权
	 * @return 登录鉴权
	 */
	
	public String getAuthToken() {
		return authToken;
	}
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	/**
	 * 用户登陆信息
	 * @return 用户登陆信息
	 */
	public user_info getUser_info() {
		return user_info;
	}
	
	public void setUser_info(user_info user_info) {
		this.user_info = user_info;
	}
	/**
	 * 登录用户宝宝信息
	 * @return 登录用户宝宝信息
	 */
	public List<baby_info> getBaby_info() {
		return baby_info;
	}
	public void setBaby_info(List<baby_info> baby_info) {
		this.baby_info = baby_info;
	}
	/**
	 * 登录用户信用信息
	 * @return 登录用户信用信息
	 */
	public credit_info getCredit_info() {
		return credit_info;
	}
	public void setCredit_info(credit_info credit_info) {
		this.credit_info = credit_info;
	}
	
	/**
	 * 登录用户勋章信息
	 * @return 登录用户勋章信息
	 */
	public List<medal_info_user> getMedal_info() {
		return medal_info;
	}
	public void setMedal_info(List<medal_info_user> medal_info) {
		this.medal_info = medal_info;
	}
	/**
	 * 登陆返回的bind 信息
	 * @return 登陆返回的bind 信息
	 */
	public bind_info getBind_info() {
		return bind_info;
	}
	public void setBind_info(bind_info bind_info) {
		this.bind_info = bind_info;
	}
	
	
	
}
