/*
 * Gson result of a file upload, holding the url and a voice_len kept as a string rather than a
 * number.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

public class UpLoadFileResult {
	@Expose
	private String url;
	@Expose
	private String voice_len;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getVoice_len() {
		return voice_len;
	}
	public void setVoice_len(String voice_len) {
		this.voice_len = voice_len;
	}
}
