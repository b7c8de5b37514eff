package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

/**
 * Shared toy recording, written with Gson as the data_row of UserCustomData/save.
 */
public class customdata_record {
	@Expose
	private String icon;
	//录音文件地址
	@Expose
	private String resource;
	@Expose
	private String title;
	//录音时长(秒)
	@Expose
	private String resource_time_span;

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setResource_time_span(String resource_time_span) {
		this.resource_time_span = resource_time_span;
	}
}
