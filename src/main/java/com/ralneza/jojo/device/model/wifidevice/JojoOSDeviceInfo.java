/*
 * Holds a device status snapshot parsed from a JSON object and converts it into the app's
 * DeviceBaseInfo model. The constructor copies each recognised key into a matching field. Setters
 * let callers adjust values afterwards. toDeviceBaseInfo then reads the current fields into a new
 * DeviceBaseInfo, turning several int counts into strings. Instances are Serializable, and @Expose
 * marks the fields for a Gson instance built to skip unannotated fields.
 */
package com.ralneza.jojo.device.model.wifidevice;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.model.DeviceBaseInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JojoOSDeviceInfo implements Serializable {

	/**
	 * The stream version is fixed. Deserializing does not run this class's field initializers, so
	 * a field missing from an older stream comes back as 0 or null rather than its declared
	 * default.
	 */
	private static final long serialVersionUID = 1L;
	
	/** 内存大小 **/
	@Expose
	private int ram = 32;
	
	/**
	 * Reads only the keys present in jsonObj, so a missing key leaves its field at 0, null, or 32
	 * for ram, and an empty object yields an instance of all defaults. A value that cannot be
	 * converted throws JSONException, and the half-built object is discarded with it. For example,
	 * {"battery":"75"} gives battery 75, since org.json getInt also parses numeric strings.
	 */
	public JojoOSDeviceInfo(JSONObject jsonObj) throws JSONException {
		if(jsonObj.has("freesize")) this.freesize = jsonObj.getInt("freesize");
		if(jsonObj.has("storagesize")) this.storagesize = jsonObj.getInt("storagesize");
		if(jsonObj.has("sys_freesize")) this.sys_freesize = jsonObj.getInt("sys_freesize");
		if(jsonObj.has("sys_storagesize")) this.sys_storagesize = jsonObj.getInt("sys_storagesize");
		if(jsonObj.has("hardware")) this.hardware = jsonObj.getString("hardware");
		if(jsonObj.has("uuid")) this.uuid = jsonObj.getString("uuid");
		if(jsonObj.has("mac")) this.mac = jsonObj.getString("mac");
		if(jsonObj.has("firmware")) this.firmware = jsonObj.getString("firmware");
		if(jsonObj.has("battery")) this.battery = jsonObj.getInt("battery");
		if(jsonObj.has("power_supply")) this.power_supply = jsonObj.getInt("power_supply");
		if(jsonObj.has("power_saving")) this.power_saving = jsonObj.getInt("power_saving");
		if(jsonObj.has("lock")) this.lock = jsonObj.getInt("lock");
		if(jsonObj.has("nickname")) this.nickname = jsonObj.getString("nickname");
		if(jsonObj.has("volume")) this.volume = jsonObj.getInt("volume");
		if(jsonObj.has("mute")) this.mute = jsonObj.getInt("mute");
		if(jsonObj.has("internet")) this.internet = jsonObj.getInt("internet");
		if(jsonObj.has("ip")) this.ip = jsonObj.getString("ip");
		if(jsonObj.has("ssid")) this.ssid = jsonObj.getString("ssid");
		if(jsonObj.has("wifi_mode")) this.wifi_mode = jsonObj.getString("wifi_mode");
		if(jsonObj.has("essid")) this.essid = jsonObj.getString("essid");
		if(jsonObj.has("lockStatus")) this.lockStatus = jsonObj.getInt("lockStatus");
		if(jsonObj.has("ledStatus")) this.ledStatus = jsonObj.getInt("ledStatus");
	}

	/** 闪灯 **/
	@Expose
	private int ledStatus;
	
	/** 锁屏 **/
	@Expose
	private int lockStatus;

	/** 可用内存 **/
	@Expose
	private int freesize;

	/** 总内存 **/
	@Expose
	private int storagesize;
	
	/** 可用系统内存 **/
	@Expose
	private int sys_freesize;

	/** 总系统内存 **/
	@Expose
	private int sys_storagesize;
	
	/** 硬件版本 **/
	@Expose
	private String hardware;

	@Expose
	private String uuid;
	
	/**MAC地址**/
	@Expose
	private String mac;
	
	/**固件**/
	@Expose
	private String firmware;
	
	/** 可用电量 **/
	@Expose
	private int battery;
	
	/** 是否有充电器 **/
	@Expose
	private int power_supply;
	
	@Expose
	private int power_saving;
	
	@Expose
	private int lock;
	@Expose
	private String nickname;
	@Expose
	private int volume;
	@Expose
	private int mute;
	@Expose
	private int internet;
	@Expose
	private String ip;
	@Expose
	private String ssid;
	@Expose
	private String wifi_mode;
	@Expose
	private String essid;
	
	/**
	 * ram is never read from JSON, so it stays 32 unless setRam changes it; toDeviceBaseInfo
	 * passes it through as an int.
	 */
	public int getRam() {
		return ram;
	}

	public void setRam(int ram) {
		this.ram = ram;
	}

	public int getLedStatus() {
		return ledStatus;
	}
	public void setLedStatus(int ledStatus) {
		this.ledStatus = ledStatus;
	}
	public int getLockStatus() {
		return lockStatus;
	}
	public void setLockStatus(int lockStatus) {
		this.lockStatus = lockStatus;
	}
	public int getFreesize() {
		return freesize;
	}
	public void setFreesize(int freesize) {
		this.freesize = freesize;
	}
	public int getStoragesize() {
		return storagesize;
	}
	public void setStoragesize(int storagesize) {
		this.storagesize = storagesize;
	}
	public String getHardware() {
		return hardware;
	}
	public void setHardware(String hardware) {
		this.hardware = hardware;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getFirmware() {
		return firmware;
	}
	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}
	public int getBattery() {
		return battery;
	}
	public void setBattery(int battery) {
		this.battery = battery;
	}
	public int getPower_supply() {
		return power_supply;
	}
	public void setPower_supply(int power_supply) {
		this.power_supply = power_supply;
	}
	public int getPower_saving() {
		return power_saving;
	}
	public void setPower_saving(int power_saving) {
		this.power_saving = power_saving;
	}
	public int getLock() {
		return lock;
	}
	public void setLock(int lock) {
		this.lock = lock;
	}
	public int getVolume() {
		return volume;
	}
	public void setVolume(int volume) {
		this.volume = volume;
	}
	public int getMute() {
		return mute;
	}
	public void setMute(int mute) {
		this.mute = mute;
	}
	public int getInternet() {
		return internet;
	}
	public void setInternet(int internet) {
		this.internet = internet;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getWifi_mode() {
		return wifi_mode;
	}
	public void setWifi_mode(String wifi_mode) {
		this.wifi_mode = wifi_mode;
	}
	public String getEssid() {
		return essid;
	}
	public void setEssid(String essid) {
		this.essid = essid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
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

	
	/**
	 * Builds a fresh DeviceBaseInfo on every call from the current field values, so later setter
	 * calls here do not alter a copy already returned.
	 */
	public DeviceBaseInfo toDeviceBaseInfo(){
		DeviceBaseInfo info=new DeviceBaseInfo();
		// Concatenating with "" turns the int into its decimal text, e.g. battery 80 becomes "80",
		// and an unset count becomes "0" rather than null.
		info.setBattery(battery + "");
		info.setEssid(essid);
		info.setFirmware(firmware);
		info.setFreesize(freesize + "");
		info.setHardware(hardware);
		info.setInternet(internet + "");
		info.setMAC(mac);
		info.setNickname(nickname);
		info.setStoragesize(storagesize + "");
		info.setUuid(uuid);
		info.setIp(ip);
		// ledStatus, the two system sizes and ram are passed as ints, without the string
		// conversion used for the counts above.
		info.setLedStatus(ledStatus);
		info.setLockStatus(lock);
		info.setSys_freesize(sys_freesize);
		info.setSys_storagesize(sys_storagesize);
		info.setRam(ram);
		// Logs uuid and nickname at error level on every conversion; an unset value appears as the
		// text "null".
		Log.e("jojoos", "uuid:"+uuid+"===hhhhhhhhh===nickname:"+nickname);
		return info;
	}
}
