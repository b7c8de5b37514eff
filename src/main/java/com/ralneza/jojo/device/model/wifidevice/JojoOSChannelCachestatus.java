package com.ralneza.jojo.device.model.wifidevice;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Cache state of one channel in the 212 reply. channelName is "favorite", "custom1", "custom2"
 * or "custom3"; downloaded of total stories are cached, at most offline_max.
 */
public class JojoOSChannelCachestatus implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	private String channelName;
	@Expose
	private int downloaded;
	@Expose
	private int total;
	@Expose
	private int offline_max;

	public String getChannelName() {
		return channelName;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public int getTotal() {
		return total;
	}

	public int getOffline_max() {
		return offline_max;
	}
}
