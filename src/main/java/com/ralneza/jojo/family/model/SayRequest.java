/*
 * Request body that adds an exposed ack string to BaseRequest; its accessors are lower-case
 * getack/setack.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

public class SayRequest<T> extends BaseRequest<T> {
	@Expose
	private String ack;

	public String getack() {
		return ack;
	}

	public void setack(String ack) {
		this.ack = ack;
	}
	
}
