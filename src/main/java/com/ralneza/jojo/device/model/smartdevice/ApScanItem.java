package com.ralneza.jojo.device.model.smartdevice;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Every value, including rssi and channel, is kept as a string exactly as received. Nothing here
 * parses or range-checks it.
 */
public class ApScanItem implements Serializable {
	/**
	 * Changing this ID stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	private String extch;
	@Expose
	private String ssid;
	@Expose
	private String bssid;
	@Expose
	private String rssi;
	@Expose
	private String channel;
	@Expose
	private String auth;
	@Expose
	private String encry;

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
	 * @param bssid
	 * *            The bssid
	 */
	public void setbssid(String bssid) {
		this.bssid = bssid;
	}

	/**
	 * 
	 * @return *          The bssid
	 */
	public String getbssid() {
		return bssid;
	}

	/**
	 * 
	 * @param rssi
	 * *            The rssi
	 */
	public void setrssi(String rssi) {
		this.rssi = rssi;
	}

	/**
	 * 
	 * @return *          The rssi
	 */
	public String getrssi() {
		return rssi;
	}

	/**
	 * 
	 * @param channel
	 * *            The channel
	 */
	public void setchannel(String channel) {
		this.channel = channel;
	}

	/**
	 * 
	 * @return *          The channel
	 */
	public String getchannel() {
		return channel;
	}

	/**
	 * 
	 * @param auth
	 * *            The auth
	 */
	public void setauth(String auth) {
		this.auth = auth;
	}

	/**
	 * 
	 * @return *          The auth
	 */
	public String getauth() {
		return auth;
	}

	/**
	 * 
	 * @param encry
	 * *            The encry
	 */
	public void setencry(String encry) {
		this.encry = encry;
	}

	/**
	 * 
	 * @return *          The encry
	 */
	public String getencry() {
		return encry;
	}

	/**
	 * 
	 * @param extch
	 * *            The extch
	 */
	public void setextch(String extch) {
		this.extch = extch;
	}

	/**
	 * 
	 * @return *          The extch
	 */
	public String getextch() {
		return extch;
	}

	private int alivetime;

	public int getAlivetime() {
		return alivetime;
	}

	public void setAlivetime(int alivetime) {
		this.alivetime = alivetime;
	}
}
