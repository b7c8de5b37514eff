package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Full catalog as returned under courseCatalog by getCourseCatalogInfo: the user catalog fields
 * plus its courses, praise state and the user who bound it to the toy.
 */
public class CourseCatalogDetail extends UserCourseCatalog {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the response has no courseList key.
	 */
	@Expose
	private List<Course> courseList;
	@Expose
	private int praiseNum;
	/**
	 * GOOD_PRAISE (1) once the user has praised this catalog.
	 */
	@Expose
	private int praiseFlag;
	/**
	 * Name of the user who bound the catalog to the toy; may be empty.
	 */
	@Expose
	private String setUser;

	public List<Course> getCourseList() {
		return courseList;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public void setPraiseFlag(int praiseFlag) {
		this.praiseFlag = praiseFlag;
	}

	/**
	 * True only for GOOD_PRAISE; 0, -1 or any other value reads false.
	 */
	public boolean isPraised() {
		return praiseFlag == GOOD_PRAISE;
	}

	public String getSetUser() {
		return setUser;
	}

}
