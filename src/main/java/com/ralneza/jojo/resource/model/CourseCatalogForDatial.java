/*
 * Wraps a single CourseCatalogDetail under the key courseCatalog, so that Gson can map a response
 * holding one catalog detail object.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CourseCatalogForDatial implements Serializable{

	private static final long serialVersionUID = 1L;
	@Expose
	private CourseCatalogDetail courseCatalog;

	public CourseCatalogDetail getCourseCatalog() {
		return courseCatalog;
	}

	public void setCourseCatalog(CourseCatalogDetail courseCatalog) {
		this.courseCatalog = courseCatalog;
	}

}
