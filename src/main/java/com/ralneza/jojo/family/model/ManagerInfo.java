/*
 * Serializable Gson model of a creator, holding the creator's id and role as strings; both stay
 * null until set by Gson or the setters.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ManagerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	private String creator_id;
	@Expose
	private String creator_role;
	
	public String getCreator_id() {
		return creator_id;
	}
	public void setCreator_id(String creator_id) {
		this.creator_id = creator_id;
	}
	public String getCreator_role() {
		return creator_role;
	}
	public void setCreator_role(String creator_role) {
		this.creator_role = creator_role;
	}
	
}
