package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

/**
 * One rule of query/point_rule_list. action_flag "-1" marks a rule that subtracts points; any
 * other value adds them.
 */
public class point_rule {
	@Expose
	private int id;
	//规则说明
	@Expose
	private String description;
	//积分值
	@Expose
	private String points;
	@Expose
	private String action_flag;

	public String getDescription() {
		return description;
	}

	public String getPoints() {
		return points;
	}

	public String getAction_flag() {
		return action_flag;
	}
}
