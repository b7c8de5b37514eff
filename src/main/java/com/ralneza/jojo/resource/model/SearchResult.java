/*
 * Holds a search response split into two paged parts: Story items under the key story and Coll
 * items under coll. Each part is filled by Gson through its exposed field.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 搜索结果类
 */
public class SearchResult implements Serializable {
	
	private static final long serialVersionUID = 1L;
	@Expose
	private SearchResultPager<Story> story;
	@Expose
	private SearchResultPager<Coll> coll;

	public SearchResultPager<Story> getStory() {
		return story;
	}

	public void setStory(SearchResultPager<Story> story) {
		this.story = story;
	}

	public SearchResultPager<Coll> getColl() {
		return coll;
	}

	public void setColl(SearchResultPager<Coll> coll) {
		this.coll = coll;
	}
	
}
