/*
 * A Gson-exposed record of one firmware release as the server reports it. It holds the hardware
 * name, the version and the post time, all kept as plain strings with getters and setters.
 */
package com.ralneza.jojo.app.model.appupdate;

import com.google.gson.annotations.Expose;

/**
 * 
 * 电台固件升级数据信息
 * 
 */
public class lastromInfo {
	
	/**
	 * 硬件名称
	 */
	@Expose
	private String rominfo;
	
	/**
	 * 版本信息
	 */
	@Expose
	private String version;
	
	/**
	 * 发送时间
	 */
	@Expose
	private String posttime;

	public String getRominfo() {
		return rominfo;
	}
	public void setRominfo(String rominfo) {
		this.rominfo = rominfo;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getPosttime() {
		return posttime;
	}
	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}	
}
