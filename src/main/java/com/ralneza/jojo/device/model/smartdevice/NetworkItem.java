package com.ralneza.jojo.device.model.smartdevice;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.device.model.DeviceBaseInfo;

import java.io.Serializable;

/**
 * Device status as reported in JSON. Most fields are raw strings. firmware and internet have rules
 * in their accessors, and toDeviceBaseInfo converts the sizes.
 */
public class NetworkItem implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private String Release;
	@Expose
	private String language;
	@Expose
	private String ssid;
	@Expose
	private String firmware;
	@Expose
	private String expired;
	@Expose
	private String internet;
	@Expose
	private String uuid;
	@Expose
	private String netstat;
	@Expose
	private String essid;
	@Expose
	private String apcli0;
	@Expose
	private String eth2;
	@Expose
	private String hardware;
	@Expose
	private String battery;
	@Expose
	private String storagesize;
	@Expose
	private String freesize;
	@Expose
	private String group;
	@Expose
	private String MAC;
	@Expose
	private String jojoserver;
	private String nickName;

	public void setlanguage(String lanuage) {
		this.language = lanuage;
	}

	public String getlanguage() {
		return language;
	}

	/**
	 * 
	 * @param ssid
	 * *            The ssid
	 */
	public void setssid(String ssid) {
		this.ssid = ssid;
	}

	/**
	 * 
	 * @return *          The ssid
	 */
	public String getssid() {
		return ssid;
	}

	/**
	 * 
	 * @param firmware
	 * *            The firmware
	 */
	public void setfirmware(String firmware) {
		// A null current or new value always replaces firmware, so null clears it. Otherwise only
		// the last dotted segment is compared as an int, and the new value is kept when it is not
		// lower. For example, "1.0.12" replaces "1.0.9" because 12 >= 9 numerically. A non-numeric
		// last segment throws NumberFormatException.
		if (this.firmware == null || firmware == null) {
			this.firmware = firmware;
		} else {
			int temp = getToyVersion(firmware);
			int oldFirmWare = getToyVersion(this.firmware);
			if (temp >= oldFirmWare)
				this.firmware = firmware;
		}
	}

	/**
	 * 
	 * @return *          The firmware
	 */
	public String getfirmware() {
		return firmware;
	}

	/**
	 * 
	 * @param expired
	 * *            The expired
	 */
	public void setexpired(String expired) {
		this.expired = expired;
	}

	/**
	 * 
	 * @return *          The expired
	 */
	public String getexpired() {
		return expired;
	}

	/**
	 * 
	 * @param internet
	 * *            The internet
	 */
	public void setinternet(String internet) {
		this.internet = internet;
	}

	/**
	 * 
	 * @return *          The internet
	 */
	public String getinternet() {
		// When jojoserver is present, the result is "1" if either internet or jojoserver equals
		// "1", and "0" otherwise. In that case internet must be non-null. Without jojoserver the
		// raw internet value, possibly null, is returned.
		if (jojoserver != null)
			return !(internet.equals("1") || jojoserver.equals("1")) ? "0"
					: "1";
		else
			return internet;
	}

	/**
	 * 
	 * @param uuid
	 * *            The uuid
	 */
	public void setuuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * 
	 * @return *          The uuid
	 */
	public String getuuid() {
		return uuid;
	}

	/**
	 * 
	 * @param netstat
	 * *            The netstat
	 */
	public void setnetstat(String netstat) {
		this.netstat = netstat;
	}

	/**
	 * 
	 * @return *          The netstat
	 */
	public String getnetstat() {
		return netstat;
	}

	/**
	 * 
	 * @param essid
	 * *            The essid
	 */
	public void setessid(String essid) {
		this.essid = essid;
	}

	/**
	 * 
	 * @return *          The essid
	 */
	public String getessid() {
		return essid;
	}

	/**
	 * 
	 * @param apcli0
	 * *            The apcli0
	 */
	public void setapcli0(String apcli0) {
		this.apcli0 = apcli0;
	}

	/**
	 * 
	 * @return *          The apcli0
	 */
	public String getapcli0() {
		return apcli0;
	}

	/**
	 * 
	 * @param eth2
	 * *            The eth2
	 */
	public void seteth2(String eth2) {
		this.eth2 = eth2;
	}

	/**
	 * 
	 * @return *          The eth2
	 */
	public String geteth2() {
		return eth2;
	}

	/**
	 * 
	 * @param hardware
	 * *            The hardware
	 */
	public void sethardware(String hardware) {
		this.hardware = hardware;
	}

	/**
	 * 
	 * @return *          The hardware
	 */
	public String gethardware() {
		return hardware;
	}

	/**
	 * 
	 * @param battery
	 * *            The battery
	 */
	public void setbattery(String battery) {
		this.battery = battery;
	}

	/**
	 * 
	 * @return *          The battery
	 */
	public String getbattery() {
		return battery;
	}

	/**
	 * 
	 * @param storagesize
	 * *            The storagesize
	 */
	public void setstoragesize(String storagesize) {
		this.storagesize = storagesize;
	}

	/**
	 * 
	 * @return *          The storagesize
	 */
	public String getstoragesize() {
		return storagesize;
	}

	/**
	 * 
	 * @param freesize
	 * *            The freesize
	 */
	public void setfreesize(String freesize) {
		this.freesize = freesize;
	}

	/**
	 * 
	 * @return *          The freesize
	 */
	public String getfreesize() {
		return freesize;
	}

	@Expose
	private String builddate;

	public String getBuilddate() {
		return builddate;
	}

	public void setBuilddate(String builddate) {
		this.builddate = builddate;
	}

	public String getRelease() {
		return Release;
	}

	public void setRelease(String release) {
		Release = release;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getMAC() {
		return MAC;
	}

	public void setMAC(String mAC) {
		MAC = mAC;
	}

	public String getJojoserver() {
		return jojoserver;
	}

	public void setJojoserver(String jojoserver) {
		this.jojoserver = jojoserver;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Parses the text after the last dot, trimmed. A string with no dot is parsed whole, so "7"
	 * gives 7. A null version throws.
	 */
	private int getToyVersion(String version) {
		String str[] = version.split("\\.");
		System.out.println(str[str.length - 1].trim());
		return Integer.parseInt(str[str.length - 1].trim());

	}

	/**
	 * freesize and storagesize must be integer strings, or this throws before anything is built.
	 * Both are multiplied by 1024 as long, so "512" becomes "524288". Readers parse them back with
	 * Integer.valueOf, so a result above Integer.MAX_VALUE is capped there.
	 */
	public DeviceBaseInfo toDeviceBaseInfo() {
		int free = Integer.valueOf(freesize);
		int total = Integer.valueOf(storagesize);
		DeviceBaseInfo info = new DeviceBaseInfo();
		info.setBattery(battery);
		info.setEssid(essid);
		info.setFirmware(firmware);
		info.setFreesize(Math.min(1024L * free, Integer.MAX_VALUE) + "");
		info.setHardware(hardware);
		// Copies the raw internet field, not the jojoserver-combined value from getinternet().
		info.setInternet(internet);
		info.setMAC(MAC);
		info.setNickname(nickName);
		info.setSsid(ssid);
		info.setStoragesize(Math.min(1024L * total, Integer.MAX_VALUE) + "");
		info.setUuid(uuid);
		// apcli0 is what becomes the IP.
		info.setIp(apcli0);
		return info;
	}
}
