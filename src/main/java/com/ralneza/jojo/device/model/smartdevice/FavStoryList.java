/*
 * Pairs a total kept as a string with a list of StoryItem entries, both @Expose fields for Gson;
 * setters store values unchecked, so either may be null.
 */
package com.ralneza.jojo.device.model.smartdevice;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FavStoryList {

	@Expose
	private String totalToFav;

	public String getTotalToFav() {
		return totalToFav;
	}

	public void setTotalToFav(String totalToFav) {
		this.totalToFav = totalToFav;
	}

	@Expose
	private List<StoryItem> list;

	/**
	 * 
	 * @return *          The list
	 */
	public List<StoryItem> getList() {
		return list;
	}

	/**
	 * 
	 * @param list
	 * *            The list
	 */
	public void setList(List<StoryItem> list) {
		this.list = list;
	}
}
