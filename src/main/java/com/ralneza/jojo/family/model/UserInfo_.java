/*
 * Gson model holding a user_info, a list of baby_info and a credit_info. It matches LoginResult
 * without the token, medals and bind data, and is not Serializable.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class UserInfo_ {
	@Expose
	private user_info user_info;
	@Expose
	private List<baby_info> baby_info;
	@Expose
	private credit_info credit_info;
	public user_info getUser_info() {
		return user_info;
	}
	public void setUser_info(user_info user_info) {
		this.user_info = user_info;
	}
	public List<baby_info> getBaby_info() {
		return baby_info;
	}
	public void setBaby_info(List<baby_info> baby_info) {
		this.baby_info = baby_info;
	}
	public credit_info getCredit_info() {
		return credit_info;
	}
	public void setCredit_info(credit_info credit_info) {
		this.credit_info = credit_info;
	}
	

}
