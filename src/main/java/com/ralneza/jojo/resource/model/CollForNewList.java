package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * New collections passed to the home page script as JSON {list, count}.
 */
public class CollForNewList {

	/**
	 * Null until set; callers create it before adding entries.
	 */
	@Expose
	private List<CollForNew> list;
	/**
	 * Number of unread new collections, set by the caller, not counted from list.
	 */
	@Expose
	private int count;

	public List<CollForNew> getList() {
		return list;
	}

	public void setList(List<CollForNew> list) {
		this.list = list;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
