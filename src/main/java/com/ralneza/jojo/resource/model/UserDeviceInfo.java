/*
 * Describes one device linked to a user, as Gson maps it from JSON. The online flag and the
 * nickname each exist under two spellings, and the getters merge them so callers get one answer
 * whichever key the response used.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.app.util.Utils;

import java.io.Serializable;

public class UserDeviceInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	@Expose
	private String uuid;
	@Expose
	private String hardwareVer;
	@Expose
	private String firmwareVer;
	@Expose
	private String ip;

	@Expose
	private long updateSeconds;
	/**
	 * isOnline and isOnLine are separate fields filled from differently cased keys, and each
	 * setter writes only its own field.
	 */
	@Expose
	private boolean isOnline;
	@Expose
	private boolean isOnLine;
	@Expose
	private String nickname;
	
	@Expose
	private String nickName;
	@Expose
	private String akID;
	@Expose
	private int flag;
	
	/**
	 * Returns true if either spelling is true, so clearing one flag through its setter leaves the
	 * device online while the other flag stays true. isOnline gives the same result.
	 */
	public boolean isOnLine() {
		return isOnLine || isOnline;
	}

	public void setOnLine(boolean isOnLine) {
		this.isOnLine = isOnLine;
	}

	public String getAkID() {
		return akID;
	}

	public void setAkID(String akID) {
		this.akID = akID;
	}
	
	public long getUpdateSeconds() {
		return updateSeconds;
	}

	public void setUpdateSeconds(long updateSeconds) {
		this.updateSeconds = updateSeconds;
	}

	public boolean isOnline() {
		return isOnLine || isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	/**
	 * Prefers nickName and falls back to nickname when Utils.isEmpty finds nickName empty. For
	 * example, a null nickName with nickname set yields nickname, and getNickName returns the
	 * same.
	 */
	public String getNickname() {
		return Utils.isEmpty(nickName) ? nickname : nickName;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getHardwareVer() {
		return hardwareVer;
	}

	public void setHardwareVer(String hardwareVer) {
		this.hardwareVer = hardwareVer;
	}

	public String getFirmwareVer() {
		return firmwareVer;
	}

	public void setFirmwareVer(String firmwareVer) {
		this.firmwareVer = firmwareVer;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getNickName() {
		return Utils.isEmpty(nickName) ? nickname : nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	
}
