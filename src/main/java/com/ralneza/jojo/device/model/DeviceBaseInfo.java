/*
 * Serializable bean holding the details a device reports, such as network names, MAC and IP
 * addresses, firmware and hardware strings, battery, storage figures, and lock and LED status.
 * Every field except flag carries @Expose, so a Gson instance set to honour that annotation reads
 * and writes them and skips flag.
 */
package com.ralneza.jojo.device.model;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.app.util.Utils;

import java.io.Serializable;

public class DeviceBaseInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	public int getRam() {
		return ram;
	}

	public void setRam(int ram) {
		this.ram = ram;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public String getInternet() {
		return internet;
	}

	public void setInternet(String internet) {
		this.internet = internet;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getEssid() {
		return essid;
	}

	public void setEssid(String essid) {
		this.essid = essid;
	}

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}


	/**
	 * Storage and free size stay strings as received. These getters return "0" in place of
	 * anything Utils.isEmpty treats as empty, so a missing value still parses as a number.
	 */
	public String getStoragesize() {
		return Utils.isEmpty(storagesize) ? "0" : storagesize;
	}

	public void setStoragesize(String storagesize) {
		this.storagesize = storagesize;
	}

	public String getFreesize() {
		return Utils.isEmpty(freesize) ? "0" : freesize;
	}

	public void setFreesize(String freesize) {
		this.freesize = freesize;
	}

	public String getMAC() {
		return MAC;
	}

	/**
	 * The parameter is named mAC, so the assignment reaches the field without this.
	 */
	public void setMAC(String mAC) {
		MAC = mAC;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(int lockStatus) {
		this.lockStatus = lockStatus;
	}

	public int getLedStatus() {
		return ledStatus;
	}

	public void setLedStatus(int ledStatus) {
		this.ledStatus = ledStatus;
	}

	public int getSys_freesize() {
		return sys_freesize;
	}

	public void setSys_freesize(int sys_freesize) {
		this.sys_freesize = sys_freesize;
	}

	public int getSys_storagesize() {
		return sys_storagesize;
	}

	public void setSys_storagesize(int sys_storagesize) {
		this.sys_storagesize = sys_storagesize;
	}


	@Expose
	private String MAC;
	
	/**
	 * internet starts as "-1" and ram as 32 until a setter or deserialized input replaces them.
	 */
	@Expose
	private String internet = "-1";
	
	@Expose
	private String hardware;
	
	@Expose
	private String battery;
	
	@Expose
	private String firmware;

	@Expose
	private String uuid;

	@Expose
	private String storagesize;

	@Expose
	private String freesize;

	@Expose
	private String essid;
	
	@Expose
	private String ip;
	
	@Expose
	private int ram = 32;
	
	@Expose
	private String ssid;
	
	@Expose
	private String nickname;

	@Expose
	private int lockStatus;
	
	@Expose
	private int ledStatus;
	
	/**
	 * sys_storagesize and sys_freesize are plain ints, unlike the string storagesize and freesize,
	 * and get no "0" fallback.
	 */
	@Expose
	private int sys_storagesize;			 
	@Expose
	private int sys_freesize;

	/**
	 * Not exposed, so Gson with annotation filtering neither writes nor reads it; it starts at -1.
	 */
	private int flag = -1;
}
