package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

/**
 * Request sent to the family gate and push server: {action, client, token, data}. data carries
 * the payload of type T (message_info for "say") and is null for the other actions. Nothing in
 * the current code sets it yet; setData is there for the sender of "say" messages.
 */
public class BaseRequest<T> {
	@Expose
	private String action;
	@Expose
	private String client;
	@Expose
	private String token;
	@Expose
	private T data;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setData(T data) {
		this.data = data;
	}
}
