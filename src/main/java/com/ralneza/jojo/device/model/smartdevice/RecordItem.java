package com.ralneza.jojo.device.model.smartdevice;

import com.google.gson.annotations.Expose;

/**
 * One recording of the Smart toy, an element of RecordList. The list screen also inserts date
 * header rows built with the no-arg constructor, which only have a savename. playing is local
 * state and not part of the JSON.
 */
public class RecordItem {
	//录音序号
	@Expose
	private String index;
	//录音文件名
	@Expose
	private String savename;
	//录音时长(秒)
	@Expose
	private String time;

	private transient boolean playing = false;

	public RecordItem() {
	}

	public String getIndex() {
		return index;
	}

	public String getSavename() {
		return savename;
	}

	public void setSavename(String savename) {
		this.savename = savename;
	}

	public String getTime() {
		return time;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
