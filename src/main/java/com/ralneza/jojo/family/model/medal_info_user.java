/*
 * Gson model of a medal as held by a user, used for LoginResult's medal list. It repeats
 * medal_info's exposed fields but keeps the count as a string and adds creation and last-award
 * times. It has no JSONObject constructor and no lit flag, and it is not Serializable.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

public class medal_info_user {
	//成就名称
	@Expose
	private String medal_name;
	//成就标识
	@Expose
	private String medal_id;
	//成就自定义标识
	@Expose
	private String medal_custom_id;
	//成就点亮图标
	@Expose
	private String medal_icon;
	//成就灰态图标
	@Expose
	private String medal_gray_icon;
	//成就介绍
	@Expose
	private String medal_introduce;
	//成就拥有数量
	@Expose
	private String medal_count;
	//创建时间
	@Expose
	private String medal_create_time;
	//最近一次获取时间
	@Expose
	private String medal_update_time;
	//成就备注
	@Expose
	private String medal_remark;
	
	/**
	 * Exposed like the other fields, so it binds to the JSON key of the same name.
	 */
	@Expose
	private String other_name;
	public String getOther_name() {
		return other_name;
	}
	public void setOther_name(String other_name) {
		this.other_name = other_name;
	}
	
	/**
	 * Returns the count as received, as text: "3" stays "3", and a missing key gives null rather
	 * than medal_info's default 0.
	 */
	public String getMedal_count() {
		return medal_count;
	}
	public void setMedal_count(String medal_count) {
		this.medal_count = medal_count;
	}
	public String getMedal_id() {
		return medal_id;
	}
	public void setMedal_id(String medal_id) {
		this.medal_id = medal_id;
	}
	public String getMedal_custom_id() {
		return medal_custom_id;
	}
	public void setMedal_custom_id(String medal_custom_id) {
		this.medal_custom_id = medal_custom_id;
	}
	public String getMedal_name() {
		return medal_name;
	}
	public void setMedal_name(String medal_name) {
		this.medal_name = medal_name;
	}
	public String getMedal_icon() {
		return medal_icon;
	}
	public void setMedal_icon(String medal_icon) {
		this.medal_icon = medal_icon;
	}
	public String getMedal_gray_icon() {
		return medal_gray_icon;
	}
	public void setMedal_gray_icon(String medal_gray_icon) {
		this.medal_gray_icon = medal_gray_icon;
	}
	public String getMedal_introduce() {
		return medal_introduce;
	}
	public void setMedal_introduce(String medal_introduce) {
		this.medal_introduce = medal_introduce;
	}
	/**
	 * Creation and last-award times are both kept as the strings received, with no parsing or
	 * format check here.
	 */
	public String getMedal_create_time() {
		return medal_create_time;
	}
	public void setMedal_create_time(String medal_create_time) {
		this.medal_create_time = medal_create_time;
	}
	public String getMedal_update_time() {
		return medal_update_time;
	}
	public void setMedal_update_time(String medal_update_time) {
		this.medal_update_time = medal_update_time;
	}
	public String getMedal_remark() {
		return medal_remark;
	}
	public void setMedal_remark(String medal_remark) {
		this.medal_remark = medal_remark;
	}
}
