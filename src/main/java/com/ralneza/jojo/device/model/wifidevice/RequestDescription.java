package com.ralneza.jojo.device.model.wifidevice;

import com.google.gson.annotations.Expose;

/**
 * One JojoOS command: {cmd, data}. data holds the parameters (a map, a RequestPTDescript, a
 * JojoOSStoryItem) or null. For player and channel commands this inner description is sent as a
 * JSON string inside RequestPTDescript, under outer cmd 500.
 */
public class RequestDescription {

	@Expose
	private int cmd;

	@Expose
	private Object data;

	public RequestDescription(int cmd) {
		this.cmd = cmd;
	}

	public RequestDescription(int cmd, Object params) {
		this.cmd = cmd;
		this.data = params;
	}

	public int getCmd() {
		return cmd;
	}

	public Object getData() {
		return data;
	}
}
