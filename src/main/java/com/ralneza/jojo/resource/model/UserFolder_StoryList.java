package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Contents of one baby album (user folder): its stories and its cover icon.
 */
public class UserFolder_StoryList {

	/**
	 * Null when the response has no stories key.
	 */
	@Expose
	private List<Story> stories;
	@Expose
	private String ico;

	public List<Story> getStories() {
		return stories;
	}

	public String getIco() {
		return ico;
	}

}
