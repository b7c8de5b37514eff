/*
 * Wraps a list of Course objects that Gson fills from the courseInfoList key. The list is left
 * null when that key is missing.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class courseInfoList implements Serializable{
	
	private static final long serialVersionUID = 1L;
	@Expose
	private List<Course> courseInfoList;

	public List<Course> getCourseInfoList() {
		return courseInfoList;
	}

	public void setCourseInfoList(List<Course> courseInfoList) {
		this.courseInfoList = courseInfoList;
	}

}
