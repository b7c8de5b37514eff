package com.ralneza.jojo.device.model.wifidevice;

import com.google.gson.annotations.Expose;

/**
 * Body of the firmware-info reply: {info: {update_tip, update_time, version, mode}}.
 */
public class JojoOSUpdateInfo {

	@Expose
	private UpdateInfo info;

	public UpdateInfo getInfo() {
		return info;
	}

	/**
	 * update_time is epoch milliseconds as text. mode 1 marks a forced update.
	 */
	public static class UpdateInfo {
		//更新说明
		@Expose
		private String update_tip;
		@Expose
		private String update_time;
		@Expose
		private String version;
		@Expose
		private int mode;

		public String getUpdate_tip() {
			return update_tip;
		}

		public String getUpdate_time() {
			return update_time;
		}

		public String getVersion() {
			return version;
		}

		public int getMode() {
			return mode;
		}
	}
}
