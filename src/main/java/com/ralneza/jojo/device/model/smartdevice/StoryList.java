package com.ralneza.jojo.device.model.smartdevice;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Play list sent to the Smart toy inside a BaseResult, written and read with a plain Gson.
 * countAll is the number of entries in list.
 */
public class StoryList {

	@Expose
	private List<StoryItem> list;

	@Expose
	private int countAll;

	public List<StoryItem> getList() {
		return list;
	}

	public void setList(List<StoryItem> list) {
		this.list = list;
	}

	public void setCountAll(int countAll) {
		this.countAll = countAll;
	}
}
