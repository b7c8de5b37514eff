/*
 * Gson target for the pass-through channel cache status reply. It holds one downloadStatus list of
 * JojoOSChannelCachestatus entries, which stays null when the JSON lacks that key.
 */
package com.ralneza.jojo.device.model.wifidevice;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class JojoOSCachestatus implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private List<JojoOSChannelCachestatus> downloadStatus;
	public List<JojoOSChannelCachestatus> getDownloadStatus() {
		return downloadStatus;
	}
	public void setDownloadStatus(List<JojoOSChannelCachestatus> downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
}
