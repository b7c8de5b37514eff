/*
 * Gson wrapper whose only content is a single baby_info under the baby_info key.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

public class baby_info_result {
	
	@Expose
    private baby_info baby_info;

	public baby_info getBaby_info() {
		return baby_info;
	}
	public void setBaby_info(baby_info baby_info) {
		this.baby_info = baby_info;
	}

}
