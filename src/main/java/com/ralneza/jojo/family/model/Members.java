package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One member of a family. userType is "ralneza", "jojotoy", "anon" or "admin"; the client also
 * uses "addjojoo" for the add-toy slot of the member grid.
 */
public class Members implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	private String userId;
	@Expose
	private String userType;
	//家族角色名称
	@Expose
	private String familyRole;

	public Members() {
	}

	public String getUserId() {
		return userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getFamilyRole() {
		return familyRole;
	}

	public void setFamilyRole(String familyRole) {
		this.familyRole = familyRole;
	}
}
