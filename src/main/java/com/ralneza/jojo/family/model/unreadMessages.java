/*
 * Gson wrapper whose content key holds a list of ChatMsgEntity messages; the list is null when the
 * key is absent.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class unreadMessages {
	@Expose
	private List<ChatMsgEntity> content;

	public List<ChatMsgEntity> getContent() {
		return content;
	}

	public void setContent(List<ChatMsgEntity> content) {
		this.content = content;
	}
}
