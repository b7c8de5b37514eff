/*
 * Serializable medal model, filled either by Gson from the exposed fields or by hand from an
 * org.json JSONObject through its only constructor. The constructor copies only the keys it knows,
 * one by one inside a single try, so a missing key leaves its field null. isgetted is a local lit
 * flag outside the exposed fields and starts false.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONObject;

public class medal_info implements Serializable {
	private static final long serialVersionUID = 1L;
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
	private int medal_count;
	//成就备注
	@Expose
	private String medal_remark;
	
	/**
	 * Read by the JSONObject constructor along with the medal text fields.
	 */
	@Expose
	private String other_name;
	public String getOther_name() {
		return other_name;
	}
	public void setOther_name(String other_name) {
		this.other_name = other_name;
	}
	public int getMedal_count() {
		return medal_count;
	}
	public void setMedal_count(int medal_count) {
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
	public String getMedal_remark() {
		return medal_remark;
	}
	public void setMedal_remark(String medal_remark) {
		this.medal_remark = medal_remark;
	}

	//成就是否点亮
	private boolean isgetted;
	
	public boolean isIsgetted() {
		return isgetted;
	}
	public void setIsgetted(boolean isgetted) {
		this.isgetted = isgetted;
	}
	/**
	 * medal_count and medal_remark are never read here, so count stays 0 and remark stays null.
	 * Keys are read in the order id, custom id, name, other name, icon, gray icon, introduce. If
	 * one read throws, the catch prints the trace and ends the constructor, so earlier fields keep
	 * their values and later ones stay null. For example, a failing medal_name leaves medal_id and
	 * medal_custom_id set. A null jsonObj throws inside the try and is caught the same way.
	 */
	public medal_info(JSONObject jsonObj) {
		try {
			if(jsonObj.has("medal_id"))
				medal_id = jsonObj.getString("medal_id");
			if(jsonObj.has("medal_custom_id"))
				medal_custom_id = jsonObj.getString("medal_custom_id");
			if(jsonObj.has("medal_name"))
				medal_name = jsonObj.getString("medal_name");
			if(jsonObj.has("other_name")){
				other_name = jsonObj.getString("other_name");
			}
			if(jsonObj.has("medal_icon"))
				medal_icon = jsonObj.getString("medal_icon");
			if(jsonObj.has("medal_gray_icon"))
				medal_gray_icon = jsonObj.getString("medal_gray_icon");
			if(jsonObj.has("medal_introduce"))
				medal_introduce = jsonObj.getString("medal_introduce");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
