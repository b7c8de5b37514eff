/*
 * Describes what a device is playing: story identity, media URL, icon, duration and position, plus
 * player status, play mode, volume and collection details. The two formatters treat storyTime as
 * milliseconds. toStory and toStoryItem copy the story fields into the resource Story model and
 * the StoryItem model.
 */
package com.ralneza.jojo.device.model;

import com.ralneza.jojo.device.model.smartdevice.StoryItem;
import com.ralneza.jojo.resource.model.BaseModel;
import com.ralneza.jojo.resource.model.Story;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DevicePlayStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Player states; a new instance starts at PLAY_STATUS_STOP.
	 */
	public static final int PLAY_STATUS_PLAYING = 0;
	public static final int PLAY_STATUS_PAUSE = 1;
	public static final int PLAY_STATUS_LOADING = 2;
	public static final int PLAY_STATUS_STOP = 3;

	public static final int PLAY_TYPE_NORMAL = 0;
	public static final int PLAI_TYPE_COURSE = 4;

	/**
	 * Collection types run from 1 to 3.
	 */
	public static final int COLL_TYPE_ALBUM = 0 + 1;
	public static final int COLL_TYPE_USER_KEEP = 0 + 2;
	public static final int COLL_TYPE_UNKONWN = 0 + 3;

	public static final int PLAY_COURSE_MODE_LIST = 0;
	public static final int PLAY_COURSE_MODE_LOOP = 1;

	/**
	 * Play modes are numbered from 101, apart from course modes 0 and 1, which are kept separately
	 * in CourseMode. A new instance starts at PLAY_MODE_LIST.
	 */
	public static final int PLAY_MODE_LOOP_LIST = 101;// 循环播放
	public static final int PLAY_MODE_LIST = 102;// 列表播放
	public static final int PLAY_MODE_LOOG_SINGLE = 103;// 单曲循环
	public static final int PLAY_MODE_SHUFFLE = 104;// 随机

	/**
	 * id is the int copied to Story.setId, while storyID is the string copied to the custom id and
	 * to StoryItem's story ID.
	 */
	private int id;
	
	private String storyID;

	private String storyIcon;

	private String StoryName;

	private String StoryUrl;

	private int storyTime;

	private int storyPosition;

	private int playStatus = PLAY_STATUS_STOP;

	private boolean isFavorited = false;

	private int playMode = PLAY_MODE_LIST;
	private int volume;

	private int currentPlayIndex;
	
	private String iuri;
	
	private int CourseMode = 0;
	
	private int collID;
	
	private int ChannelType;
	
	private int collFlag;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStoryID() {
		return storyID;
	}

	public void setStoryID(String storyID) {
		this.storyID = storyID;
	}

	public String getStoryIcon() {
		return storyIcon;
	}

	public void setStoryIcon(String storyIcon) {
		this.storyIcon = storyIcon;
	}

	public int getStoryTime() {
		return storyTime;
	}

	public void setStoryTime(int storyTime) {
		this.storyTime = storyTime;
	}

	public int getStoryPosition() {
		return storyPosition;
	}

	public void setStoryPosition(int storyPosition) {
		this.storyPosition = storyPosition;
	}

	public int getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(int playStatus) {
		this.playStatus = playStatus;
	}

	public boolean isFavorited() {
		return isFavorited;
	}

	public void setFavorited(boolean isFavorited) {
		this.isFavorited = isFavorited;
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public String getStoryName() {
		return StoryName;
	}

	public void setStoryName(String storyName) {
		StoryName = storyName;
	}

	public String getFormatStoryTime() {
		return formatDuring(storyTime);
	}

	public String getFormatStoryTime_2() {
		return formatDuring_2(storyTime);
	}

	/**
	 * Shows only the minutes within the hour and the seconds, dropping whole hours; e.g. 3,725,000
	 * ms (1 h 2 min 5 s) gives "02:05". Negative input is clamped to 0.
	 */
	public String formatDuring(int mss) {
		if (mss < 0)
			mss = 0;
		int minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (mss % (1000 * 60)) / 1000;
		return new StringBuilder(String.format("%02d", minutes)).append(":")
				.append(String.format("%02d", seconds)).toString();
	}

	public String formatDuring_2(int mss) {
		// Hours wrap every 216,000,000 ms, that is 60 hours; e.g. 3,725,000 ms gives "01:02:05".
		// Unlike formatDuring, negative input is not clamped and formats with minus signs.
		int hours = (mss % 216000000) / (1000 * 60 * 60);
		int minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (mss % (1000 * 60)) / 1000;
		return new StringBuilder(String.format("%02d", hours)).append(":")
				.append(String.format("%02d", minutes)).append(":")
				.append(String.format("%02d", seconds)).toString();

	}

	public String getStoryUrl() {
		return StoryUrl;
	}

	public void setStoryUrl(String storyUrl) {
		StoryUrl = storyUrl;
	}

	public int getCurrentPlayIndex() {
		return currentPlayIndex;
	}

	public void setCurrentPlayIndex(int currentPlayIndex) {
		this.currentPlayIndex = currentPlayIndex;
	}

	/**
	 * @return the iuri
	 */
	public String getIuri() {
		return iuri;
	}

	/**
	 * @param iuri the iuri to set
	 */
	public void setIuri(String iuri) {
		this.iuri = iuri;
	}

	/**
	 * 将设备播单故事转换为经典故事
	 */
	public Story toStory() {
		// Wraps the single URL and duration in a one-element audio list, and the icon URL in a
		// one-element image list. Each is also set as the single audio file and the single icon,
		// so both forms point to the same objects.
		Story story = new Story();
		story.set_className("story");
		story.setTitle(StoryName);
		story.setCustomId(storyID);
		story.setId(id);
		
		Story.AudioFile audioFile = new Story.AudioFile();
		audioFile.setDuration(storyTime);
		audioFile.setUrl(StoryUrl);
		List<Story.AudioFile> audioFileList = new ArrayList<Story.AudioFile>();
		audioFileList.add(audioFile);
		
		story.setAudioFile(audioFileList);
		story.setAudioFileSingle(audioFile);
		
		
		List<BaseModel.BaseImage> iconList = new ArrayList<BaseModel.BaseImage>();
		BaseModel.BaseImage icon = new BaseModel.BaseImage();
		icon.setUrl(storyIcon);
		iconList .add(icon);
		
		story.setIcon(iconList);
		story.setIcon_single(icon);
		return story;
	}
	
	/**
	 * 数据适配
	 */
	public StoryItem toStoryItem() {
		// storyIcon feeds both the icon and the icon URL, and StoryName also fills the story
		// second field. id, duration, position and status are not carried over.
		StoryItem item = new StoryItem();
		item.setStoryID(storyID);
		item.setIcon(storyIcon);
		item.setIconUrl(storyIcon);
		item.setStoryName(StoryName);
		item.setStorySecond(StoryName);
		item.setStoryUrl(StoryUrl);
		return item;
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

	public int getCourseMode() {
		return CourseMode;
	}

	public void setCourseMode(int courseMode) {
		this.CourseMode = courseMode;
	}

	/**
	 * getPlayCourseMode and getCourseMode, with their setters, share the one CourseMode field, so
	 * either pair reads and writes the same value.
	 */
	public int getPlayCourseMode() {
		return CourseMode;
	}

	public void setPlayCourseMode(int playCourseMode) {
		this.CourseMode = playCourseMode;
	}

}
