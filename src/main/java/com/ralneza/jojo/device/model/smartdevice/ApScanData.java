package com.ralneza.jojo.device.model.smartdevice;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Gson model for an access point scan reply. Field names match the JSON keys.
 */
public class ApScanData {

	@Expose
	private String res;
	/**
	 * The list is stored as received and may be null.
	 */
	@Expose
	private List<ApScanItem> aplist;

	/**
	 * 
	 * @param res
	 * *            The res
	 */
	public void setres(String res) {
		this.res = res;
	}

	/**
	 * 
	 * @return *          The res
	 */
	public String getres() {
		return res;
	}

	/**
	 * 
	 * @param aplist
	 * *            The aplist
	 */
	public void setaplist(List<ApScanItem> aplist) {
		this.aplist = aplist;
	}

	/**
	 * 
	 * @return *          The aplist
	 */
	public List<ApScanItem> getaplist() {
		return aplist;
	}
}
