/*
 * Carries one binding flag, wechat, as an int that Gson reads from the response.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

public class bind_info {
	/**
	 * 0 未绑定 1 绑定
	 */
	@Expose
	private int wechat;

	public int getWechat() {
		return wechat;
	}

	public void setWechat(int wechat) {
		this.wechat = wechat;
	}
	
}
