/*
 * Wraps a bind_info object under the key bind_info, a field that shares its type's name.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

public class bind_info_result {
	/**
	 * 返回值
	 */
	@Expose
	private bind_info bind_info;

	public bind_info getBind_info() {
		return bind_info;
	}

	public void setBind_info(bind_info bind_info) {
		this.bind_info = bind_info;
	}
	
}
