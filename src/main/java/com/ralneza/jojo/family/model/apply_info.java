/*
 * Gson model of a family join request holding the applicant id and role; ChatMsgDBEntity reads
 * both when flattening and builds one from them.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

public class apply_info {
    @Expose
    private String apply_id;    //家族申请人id

    
    public String getApply_id() {
        return apply_id;
    }
    /**
     * Declaring this constructor removes Java's implicit no-argument one, so code creating an
     * instance must supply both values.
     */
    public apply_info(String apply_id, String apply_familyRole) {
		super();
		this.apply_id = apply_id;
		this.apply_familyRole = apply_familyRole;
	}
	public void setApply_id(String apply_id) {
        this.apply_id = apply_id;
    }
	public String getApply_familyRole() {
		return apply_familyRole;
	}
	public void setApply_familyRole(String apply_familyRole) {
		this.apply_familyRole = apply_familyRole;
	}
	@Expose
    private String apply_familyRole;    //家族申请人角色

}
