/*
 * Pairs an arbitrary payload with a fixed application ID. With no getters, both fields are reached
 * only by reflection, such as Gson serialization.
 */
package com.ralneza.jojo.device.model.wifidevice;

import com.google.gson.annotations.Expose;

public class RequestPTDescript {

	private static final String JOJO_APPID="0000000000000001";

	public RequestPTDescript() {
		this.appId = JOJO_APPID;
	}

	public RequestPTDescript(Object data) {
		this.appId = JOJO_APPID;
		this.data = data;
	}

	@Expose
	private String appId;

	@Expose
	private Object data;
}
