package com.ralneza.jojo.device.model.smartdevice;

import com.google.gson.annotations.Expose;

/**
 * Reply of getMvRemoteUpdateBurnStatus. status is a numeric string ("21", "22", "23", "30") and
 * progress a percentage string, "100" when done.
 */
public class UpdateBurnStatus {
	@Expose
	private String status;
	@Expose
	private String progress;

	public String getStatus() {
		return status;
	}

	public String getProgress() {
		return progress;
	}
}
