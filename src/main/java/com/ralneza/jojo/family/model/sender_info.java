package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

/**
 * Sender of a chat message. This class has no no-arg constructor, so Gson builds it without
 * running a constructor and sets only the keys present in the JSON.
 */
public class sender_info {
	//发送者id
	@Expose
	private String sender_id;
	//发送者名称
	@Expose
	private String sender_name;

	public sender_info(String sender_id, String sender_name) {
		this.sender_id = sender_id;
		this.sender_name = sender_name;
	}

	public String getSender_id() {
		return sender_id;
	}

	public String getSender_name() {
		return sender_name;
	}
}
