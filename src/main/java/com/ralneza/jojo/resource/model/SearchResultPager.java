package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * One page of results; the items sit under the key listData. T is Story, Coll or Integer (ids).
 */
public class SearchResultPager<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the response has no listData key.
	 */
	@Expose
	private List<T> listData;

	public List<T> getListData() {
		return listData;
	}

}
