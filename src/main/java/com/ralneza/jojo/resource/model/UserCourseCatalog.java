/*
 * Extends the catalog model with one user's progress: the number of courses studied, whether this
 * catalog is the current one, its finished status and its linked devices.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class UserCourseCatalog extends CourseCatalog {

	private static final long serialVersionUID = 1L;
	@Expose
	private int studyCourseNum;
	
	@Expose
	private int currentFlag;
	@Expose
	private int status;
	@Expose
	private List<UserDeviceInfo> deviceList;


	public int getStudyCourseNum() {
		return studyCourseNum;
	}

	public void setStudyCourseNum(int studyCourseNum) {
		this.studyCourseNum = studyCourseNum;
	}
	

	public int getCurrentFlag() {
		return currentFlag;
	}

	public void setCurrentFlag(int currentFlag) {
		this.currentFlag = currentFlag;
	}
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public List<UserDeviceInfo> getDeviceList() {
		return deviceList;
	}
	
	public void setDeviceList(List<UserDeviceInfo> deviceList) {
		this.deviceList = deviceList;
	}

	/**
	 * status and currentFlag are compared with YES from the parent class, and any other value
	 * reads as false.
	 */
	public boolean isFinished(){
		return status == YES;
	}
	
	public boolean isCurrentPlay(){
		return currentFlag == YES;
	}

	/**
	 * Overrides the parent so that every user catalog reports as bought, whatever its fields hold.
	 */
	@Override
	public boolean isBuy() {
		return true;
	}
	
}
