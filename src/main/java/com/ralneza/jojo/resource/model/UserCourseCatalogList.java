/*
 * Wraps the user's course catalogs under courseCatalogList so that Gson can map the response. Each
 * entry carries progress flags and a device list.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class UserCourseCatalogList implements Serializable{

	private static final long serialVersionUID = 1L;
	@Expose
	private List<UserCourseCatalog> courseCatalogList;

	public List<UserCourseCatalog> getCourseCatalogList() {
		return courseCatalogList;
	}

	public void setCourseCatalogList(List<UserCourseCatalog> courseCatalogList) {
		this.courseCatalogList = courseCatalogList;
	}
	
	
}
