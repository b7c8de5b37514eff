package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Response holding stories and collections side by side, under the keys story and coll.
 */
public class StoryAndColl implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Either list is null, not empty, when its key is absent from the response.
	 */
	@Expose
	private List<Story> story;
	@Expose
	private List<Coll> coll;

	public List<Story> getStory() {
		return story;
	}

	public List<Coll> getColl() {
		return coll;
	}

}
