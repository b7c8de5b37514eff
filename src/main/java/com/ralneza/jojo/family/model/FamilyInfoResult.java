package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Family info from rest/family/familyInfo (also familyBaseInfo). userId is the caller's own
 * member id. hasJoinFamily is 0 while a join request waits and 1 once the caller is a member.
 */
public class FamilyInfoResult implements Serializable {
	private static final long serialVersionUID = 1L;

	//家族id
	@Expose
	private String id;
	//家族名称
	@Expose
	private String name;
	//当前用户id
	@Expose
	private String userId;
	//是否已加入家族 0 申请中 1 已加入
	@Expose
	private int hasJoinFamily;
	//家族成员
	@Expose
	private List<Members> members;
	//创建者信息
	@Expose
	private ManagerInfo manager_info;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUserId() {
		return userId;
	}

	public int getHasJoinFamily() {
		return hasJoinFamily;
	}

	public void setHasJoinFamily(int hasJoinFamily) {
		this.hasJoinFamily = hasJoinFamily;
	}

	public List<Members> getMembers() {
		return members;
	}

	public ManagerInfo getManager_info() {
		return manager_info;
	}
}
