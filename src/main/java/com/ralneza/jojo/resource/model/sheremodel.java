/*
 * Holds two link strings from a share response, sharelink and filelink. Gson fills each one from
 * the JSON key of the same name.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

public class sheremodel {
	/**
	 * 分享链接
	 */
	@Expose
	private String sharelink;
	/**
	 * 文件链接 
	 */
	@Expose
	private String filelink;
	public String getSharelink() {
		return sharelink;
	}
	public void setSharelink(String sharelink) {
		this.sharelink = sharelink;
	}
	public String getFilelink() {
		return filelink;
	}
	public void setFilelink(String filelink) {
		this.filelink = filelink;
	}
	
	
}
