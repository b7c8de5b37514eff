package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

/**
 * Content of a chat message: voice url, voice length in seconds and text. voice_len is kept as a
 * String, as the server may send it either as a number or as text. This class has no no-arg
 * constructor, so Gson builds it without running a constructor.
 */
public class message_info {
	@Expose
	private String voice;
	@Expose
	private String voice_len;
	@Expose
	private String text;

	public message_info(String voice, int voice_len, String text) {
		this.voice = voice;
		this.voice_len = String.valueOf(voice_len);
		this.text = text;
	}

	public String getVoice() {
		return voice;
	}

	/**
	 * Returns the length as sent, e.g. "5", or null when the key is absent.
	 */
	public String getVoice_len() {
		return voice_len;
	}

	public String getText() {
		return text;
	}
}
