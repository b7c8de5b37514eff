/*
 * Serializable record for one channel: number, collection id, title, icon URL and an int flag.
 * Each field is marked @Expose, so a Gson instance built to skip fields without that annotation
 * still reads and writes all five.
 */
package com.ralneza.jojo.device.model.wifidevice;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * NORMAL and USERCUSTOM are the values declared for flag, but setFlag accepts any int.
	 */
	public final static int NORMAL=1;
	public final static int USERCUSTOM=2;
	@Expose
	private int channelNo;
	@Expose
	private long collId;
	@Expose
	private String title;
	@Expose
	private String iconUrl;
	@Expose
	private int flag;
	
	public int getChannelNo() {
		return channelNo;
	}
	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}
	public long getCollId() {
		return collId;
	}
	public void setCollId(long collId) {
		this.collId = collId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
}
