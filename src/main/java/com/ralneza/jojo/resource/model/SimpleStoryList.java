/*
 * Carries a list of Story objects that Gson fills from the storySimples key. The list stays null
 * when that key is absent from the JSON.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class SimpleStoryList implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Expose
	private List<Story> storySimples;

	public List<Story> getStorySimples() {
		return storySimples;
	}

	public void setStorySimples(List<Story> storySimples) {
		this.storySimples = storySimples;
	}

}
