/*
 * Holds one story entry of a JojoOS list as Gson reads it from JSON or writes it out. There is no
 * @SerializedName, so the JSON keys come from the field names, and renaming a field changes the
 * wire format. Every field is marked @Expose and has a getter. All fields except alreadyDownload
 * and fileSize also have setters, so those two are set only by parsing.
 */
package com.ralneza.jojo.device.model.wifidevice;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One story of a JojoOS list (storySimples). duration is in seconds; alreadyDownload is 1 when
 * the toy holds the file; fileSize is -1 when unknown.
 */
public class JojoOSStoryItem implements Serializable {
	/**
	 * Fixed so that serialized instances can still be read after class changes that keep the
	 * fields compatible.
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	private String fileUrl;
	@Expose
	private int duration;
	@Expose
	private long id;
	@Expose
	private String customId;
	@Expose
	private String title;
	@Expose
	private String iconUrl;
	@Expose
	private int alreadyDownload;
	@Expose
	private int fileSize;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCustomId() {
		return customId;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getAlreadyDownload() {
		return alreadyDownload;
	}

	public int getFileSize() {
		return fileSize;
	}
}
