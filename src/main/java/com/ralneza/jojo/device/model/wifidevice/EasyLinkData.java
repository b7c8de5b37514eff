package com.ralneza.jojo.device.model.wifidevice;

import com.google.gson.annotations.Expose;

/**
 * Data the toy posts to /easylink after joining the Wi-Fi. Only its address is used.
 */
public class EasyLinkData {
	@Expose
	private String ip;

	public String getIp() {
		return ip;
	}
}
