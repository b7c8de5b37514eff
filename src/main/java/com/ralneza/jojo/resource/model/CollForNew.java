package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

/**
 * Reduced view of a new collection, serialized to JSON for the home page script. Only the exposed
 * fields are written.
 */
public class CollForNew {

	/**
	 * Icon URL, as given by Coll.getIcon_img().
	 */
	@Expose
	private String icon;
	@Expose
	private String title;

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
