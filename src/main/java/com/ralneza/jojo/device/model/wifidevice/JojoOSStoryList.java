/*
 * Wraps one list of JojoOSStoryItem entries. getList and setList are aliases for getStorySimples
 * and setStorySimples and share the single field, which stays null until set.
 */
package com.ralneza.jojo.device.model.wifidevice;

import com.google.gson.annotations.Expose;

import java.util.List;

public class JojoOSStoryList {

	@Expose
	private List<JojoOSStoryItem> storySimples;

	public List<JojoOSStoryItem> getStorySimples() {
		return storySimples;
	}

	public void setStorySimples(List<JojoOSStoryItem> storySimples) {
		this.storySimples = storySimples;
	}
	 public List<JojoOSStoryItem> getList(){
		 return this.storySimples;
	 }

	 public void setList(List<JojoOSStoryItem> storySimples){
		 this.storySimples=storySimples;
	 }
}
