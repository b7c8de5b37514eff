/*
 * Request body that adds an exposed ack string to the generic BaseRequest payload.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

public class KeepLiveRequest<T> extends BaseRequest<T> {
	@Expose
	private String ack;

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}
	
}
