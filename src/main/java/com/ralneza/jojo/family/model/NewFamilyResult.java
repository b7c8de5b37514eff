/*
 * Carries the new family's id, which Gson fills and getFamilyId returns.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

/**
 * Reply body of rest/family/newFamily.
 */
public class NewFamilyResult {
	@Expose
	private String familyId;

	public String getFamilyId() {
		return familyId;
	}
}
