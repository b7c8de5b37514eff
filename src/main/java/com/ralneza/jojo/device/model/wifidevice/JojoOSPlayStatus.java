/*
 * Holds one playback status snapshot and translates it into the app's DevicePlayStatus model.
 * Fields are set through setters. toDevicePlayStatus maps the mode, status and favourite codes to
 * DevicePlayStatus values and copies the remaining fields across.
 */
package com.ralneza.jojo.device.model.wifidevice;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.device.model.DevicePlayStatus;

import java.io.Serializable;

public class JojoOSPlayStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	
	public int getCourseMode() {
		return CourseMode;
	}

	public void setCourseMode(int courseMode) {
		CourseMode = courseMode;
	}
	
	/**
	 * Returns a new DevicePlayStatus, or null after printing the stack trace if any step throws,
	 * so callers must handle a null result.
	 */
	public DevicePlayStatus toDevicePlayStatus(){
		try {
			DevicePlayStatus status=new DevicePlayStatus();
			status.setStoryName(title);
			// Any nonzero Fav, including a negative one, counts as favourited; only 0 means not
			// favourited.
			if(Fav==0){
				status.setFavorited(false);
			}
			else {
				status.setFavorited(true);
			}
			// Maps PlayerMode 0, 1, 2 and 3 to 102, 103, 104 and 101; any other value, e.g. 7,
			// falls back to 102, the same as 0.
			switch (PlayerMode) {
			case 0:
				status.setPlayMode(102);
				break;
			case 1:
				status.setPlayMode(103);
				break;
			case 2:
				status.setPlayMode(104);
				break;

			case 3:
				status.setPlayMode(101);
				break;
			default:
				status.setPlayMode(102);
				break;
			}
			// Maps PlayerStatus 0 to 3, 1 to 2, 2 to 0 and 3 to 1; 4 and any unlisted value also
			// give 3, so 0, 4 and e.g. -1 cannot be told apart afterwards.
			switch (PlayerStatus) {
			case 0:
				status.setPlayStatus(3);
				break;
			case 1:
				status.setPlayStatus(2);
				break;
			case 2:
				status.setPlayStatus(0);
				break;
			case 3:
				status.setPlayStatus(1);
				break;
			case 4:
				status.setPlayStatus(3);
				break;
			default:
				status.setPlayStatus(3);
				break;
			}
			// Channel, collection, course mode, position, duration, volume and file URL fields
			// pass through unchanged.
			status.setChannelType(ChannelType);
			status.setCollFlag(collFlag);
			status.setCollID(collID);
			status.setCourseMode(CourseMode);
			if(iconUrl!=null && !iconUrl.isEmpty()) status.setStoryIcon(iconUrl);
			else status.setStoryIcon("http://");
			// The string customId becomes the story ID, while the numeric id is set separately
			// through setId.
			status.setStoryID(customId);
			status.setId(id);
			status.setStoryPosition(Position);
			status.setStoryTime(duration);
			status.setVolume(Volume);
			status.setStoryUrl(fileUrl);
			status.setChannelType(ChannelType);
			
			return status;
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		

		return null;
	}
	
	/** 播放模式 **/
	@Expose
	private int PlayerMode;
	
	/** 播放状态 **/
	@Expose
	private int PlayerStatus;
	
	/** 播放位置 **/
	@Expose
	private int Position;
	
	/** 音量 **/
	@Expose
	private int Volume;
	
	/** 是否收藏 **/
	@Expose
	private int Fav;
	
    /** 时长 **/
	@Expose
	private int duration;
	
	/** 音频id **/
	@Expose
	private int id;
    
    /** 音频标题 **/
	@Expose
	private String title;
	
	/** 第三方ID**/
	@Expose
	private String customId;
	
	/** 音频地址 **/
	@Expose
	private String fileUrl;
	
	/** icon地址 **/
	@Expose
	private String iconUrl;
	
	@Expose
	private int ChannelType;
	
	@Expose
	private int collID;
	
	@Expose
	private int collFlag;
	@Expose
	private int CourseMode;

	public int getPlayerMode() {
		return PlayerMode;
	}

	public void setPlayerMode(int playerMode) {
		PlayerMode = playerMode;
	}

	public int getPlayerStatus() {
		return PlayerStatus;
	}

	public void setPlayerStatus(int playerStatus) {
		PlayerStatus = playerStatus;
	}

	public int getPosition() {
		return Position;
	}

	public void setPosition(int position) {
		Position = position;
	}

	public int getVolume() {
		return Volume;
	}

	public void setVolume(int volume) {
		Volume = volume;
	}

	public int getFav() {
		return Fav;
	}

	public void setFav(int fav) {
		Fav = fav;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCustomId() {
		return customId;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getChannelType() {
		return ChannelType;
	}

	public void setChannelType(int channelType) {
		ChannelType = channelType;
	}

	public int getCollID() {
		return collID;
	}

	public void setCollID(int collID) {
		this.collID = collID;
	}

	public int getCollFlag() {
		return collFlag;
	}

	public void setCollFlag(int collFlag) {
		this.collFlag = collFlag;
	}

	
}
