/*
 * Describes the newest firmware for a device: its hardware name, version, post time, major version
 * and download link. It also holds a nested record of the same type for a version to upgrade
 * through in series, so entries can form a chain. The class is Serializable, and the nested record
 * is the same type, so the whole chain serializes together.
 */
package com.ralneza.jojo.app.model.appupdate;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 新版本固件更新信息
 * 
 */
public class newToyRomInfo implements Serializable{
	
	/**
	 * An explicit serial version, so Java serialization does not derive one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 是否强制更新
	 */
	private boolean isForceUpdate = false;
	
	/**
	 * 硬件名称
	 */
	@Expose
	private String rominfo;
	
	/**
	 * 最新版本
	 */
	@Expose
	private String version;
	
	/**
	 * 更新时间
	 */
	@Expose
	private String posttime;
	
	/**
	 * 串行升级的版本
	 */
	@Expose
	private newToyRomInfo lastrominfo;
	
	/**
	 * 大版本
	 */
	@Expose
	private String majorversion;
	
	/**
	 * 版本的下载地址
	 */
	@Expose
	private String verurl;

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

	/**
	 * Returns null when the server sent no nested version, which ends the chain.
	 */
	public newToyRomInfo getLastrominfo() {
		return lastrominfo;
	}

	public void setLastrominfo(newToyRomInfo lastrominfo) {
		this.lastrominfo = lastrominfo;
	}

	public String getMajorversion() {
		return majorversion;
	}

	public void setMajorversion(String majorversion) {
		this.majorversion = majorversion;
	}

	public String getVerurl() {
		return verurl;
	}

	public void setVerurl(String verurl) {
		this.verurl = verurl;
	}

	public boolean isForceUpdate() {
		return isForceUpdate;
	}

	public void setForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}
	
}
