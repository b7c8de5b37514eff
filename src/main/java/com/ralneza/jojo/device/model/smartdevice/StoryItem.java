package com.ralneza.jojo.device.model.smartdevice;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StoryItem implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private String StoryID;
	/**
	 * Starts as "0"; getAlreadydown puts "0" back if a setter or deserialization has stored null.
	 */
	@Expose
	private String Alreadydown = "0";
	@Expose
	private String FileSize;
	@Expose
	private String IconUrl;
	@Expose
	private String StorySecond;
	@Expose
	private String SmallIcon;
	@Expose
	private String StoryName;
	@Expose
	private String StoryTime;
	@Expose
	private String StoryUrl;
	@Expose
	private String StoryType;
	@Expose
	private String SmallIconUrl;
	@Expose
	private String icon;
	/**
	 * Stored independently of StoryID; nothing in this class links or compares the two.
	 */
	@Expose
	private String newStoryID;
	private boolean isPlaying = false;
	private boolean isSelected = false;

	public String getNewStoryID() {
		return newStoryID;
	}

	public void setNewStoryID(String newStoryID) {
		this.newStoryID = newStoryID;
	}

	/**
	 * 
	 * @return *          The StoryID
	 */
	public String getStoryID() {
		return StoryID;
	}

	/**
	 * 
	 * @param StoryID
	 * *            The StoryID
	 */
	public void setStoryID(String StoryID) {
		this.StoryID = StoryID;
	}

	/**
	 * 
	 * @return *          The StoryName
	 */
	public String getStoryName() {
		return StoryName;
	}

	/**
	 * 
	 * @param StoryName
	 * *            The StoryName
	 */
	public void setStoryName(String StoryName) {
		this.StoryName = StoryName;
	}

	/**
	 * 
	 * @return *          The StoryTime
	 */
	public String getStoryTime() {
		return StoryTime;
	}

	/**
	 * 
	 * @param StoryTime
	 * *            The StoryTime
	 */
	public void setStoryTime(String StoryTime) {
		this.StoryTime = StoryTime;
	}

	/**
	 * 
	 * @return *          The StoryUrl
	 */
	public String getStoryUrl() {
		return StoryUrl;
	}

	/**
	 * 
	 * @param StoryUrl
	 * *            The StoryUrl
	 */
	public void setStoryUrl(String StoryUrl) {
		this.StoryUrl = StoryUrl;
	}

	/**
	 * 
	 * @return *          The StoryType
	 */
	public String getStoryType() {
		return StoryType;
	}

	/**
	 * 
	 * @param StoryType
	 * *            The StoryType
	 */
	public void setStoryType(String StoryType) {
		this.StoryType = StoryType;
	}

	/**
	 * 
	 * @return *          The SmallIconUrl
	 */
	public String getSmallIconUrl() {
		if (SmallIconUrl == null || SmallIconUrl.isEmpty()) {
			if (icon == null || icon.isEmpty()) {
				return "http://";
			} else
				return icon;
		} else
			return SmallIconUrl;
	}

	/**
	 * 
	 * @param SmallIconUrl
	 * *            The SmallIconUrl
	 */
	public void setSmallIconUrl(String SmallIconUrl) {
		this.SmallIconUrl = SmallIconUrl;
	}

	/**
	 * 
	 * @return *          The IconUrl
	 */
	public String getIconUrl() {
		return IconUrl;
	}

	/**
	 * 
	 * @param IconUrl
	 * *            The IconUrl
	 */
	public void setIconUrl(String IconUrl) {
		this.IconUrl = IconUrl;
	}

	/**
	 * 
	 * @return The StorySecond
	 */
	public String getStorySecond() {
		return StorySecond;
	}

	/**
	 * 
	 * @param StorySecond
	 * The StorySecond
	 */
	public void setStorySecond(String StorySecond) {
		this.StorySecond = StorySecond;
	}

	/**
	 * A getter with a side effect: it writes "0" into the field when it is null, so later reads of
	 * the field see "0" too.
	 */
	public String getAlreadydown() {
		if (this.Alreadydown == null)
			this.Alreadydown = "0";
		return Alreadydown;
	}

	/**
	 * Accepts null; the null is only replaced by "0" on the next getAlreadydown call.
	 */
	public void setAlreadydown(String Alreadydown) {
		this.Alreadydown = Alreadydown;
	}

	public String getFileSize() {
		return FileSize;
	}

	public void setFileSize(String fileSize) {
		FileSize = fileSize;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSmallIcon() {
		return SmallIcon;
	}

	public void setSmallIcon(String smallIcon) {
		SmallIcon = smallIcon;
	}

	/**
	 * Plain flag; nothing else in this class reads or sets it.
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
