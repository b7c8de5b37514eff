/*
 * Adds the user's age and a list of Coll items held under ageFitColl to the story-and-collection
 * model. Gson reads both through their exposed fields.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class UserFitModel extends StoryAndColl{
	private static final long serialVersionUID = 1L;
	@Expose
	private List<Coll> ageFitColl;
	@Expose
	private int userAge;
	
	public List<Coll> getAgeFitColl() {
		return ageFitColl;
	}
	
	public void setAgeFitColl(List<Coll> ageFitColl) {
		this.ageFitColl = ageFitColl;
	}

	public int getUserAge() {
		return userAge;
	}

	public void setUserAge(int userAge) {
		this.userAge = userAge;
	}

}
