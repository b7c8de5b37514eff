package com.ralneza.jojo.device.model.smartdevice;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.device.model.DevicePlayStatus;

import java.io.Serializable;

public class PlayStatusItem implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private String plicount;
	/**
	 * Read by toDevicePlayStatus: "play" gives play status 0, "pause" gives 1, and null or any
	 * other text gives 3.
	 */
	@Expose
	private String status;
	@Expose
	private String totlen;
	@Expose
	private String plicurr;
	@Expose
	private String vol;
	@Expose
	private String curpos;
	@Expose
	private String locallistfile;
	@Expose
	private String mainmode;
	@Expose
	private String nodetype;
	/**
	 * Only the exact text "1" marks the story as favourited in toDevicePlayStatus; null or any
	 * other value means false.
	 */
	@Expose
	private String Favorated;
	@Expose
	private String Genre;
	@Expose
	private String mode;
	/**
	 * Play-mode code: "2" becomes 103 and "4" becomes 104, while null, "0", "1" and anything else
	 * become 102.
	 */
	@Expose
	private String sw;
	@Expose
	private String IconUrl;
	@Expose
	private String SmallIcon;
	@Expose
	private String Title;
	/**
	 * A value ending in "rec" lets toDevicePlayStatus report play or pause even when StoryName is
	 * empty.
	 */
	@Expose
	private String iuri;
	@Expose
	private String locallistflag;
	@Expose
	private String SmallIconUrl;
	@Expose
	private String StoryUrl;
	@Expose
	private String Artist;
	@Expose
	private String Album;
	@Expose
	private String Year;
	@Expose
	private String Track;
	@Expose
	private String icon;
	@Expose
	private String uri;
	@Expose
	private String StoryID;
	@Expose
	private String StoryTime;
	@Expose
	private String mute;
	@Expose
	private String StoryName;
	@Expose
	private String post_date;

	public String getMainmode() {
		return mainmode;
	}

	public void setMainmode(String mainmode) {
		this.mainmode = mainmode;
	}

	public String getNodetype() {
		return nodetype;
	}

	public void setNodetype(String nodetype) {
		this.nodetype = nodetype;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getSw() {
		return sw;
	}

	public void setSw(String sw) {
		this.sw = sw;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCurpos() {
		return curpos;
	}

	public void setCurpos(String curpos) {
		this.curpos = curpos;
	}

	public String getTotlen() {
		return totlen;
	}

	public void setTotlen(String totlen) {
		this.totlen = totlen;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getArtist() {
		return Artist;
	}

	public void setArtist(String artist) {
		Artist = artist;
	}

	public String getAlbum() {
		return Album;
	}

	public void setAlbum(String album) {
		Album = album;
	}

	public String getYear() {
		return Year;
	}

	public void setYear(String year) {
		Year = year;
	}

	public String getTrack() {
		return Track;
	}

	public void setTrack(String track) {
		Track = track;
	}

	public String getGenre() {
		return Genre;
	}

	public void setGenre(String genre) {
		Genre = genre;
	}

	public String getLocallistflag() {
		return locallistflag;
	}

	public void setLocallistflag(String locallistflag) {
		this.locallistflag = locallistflag;
	}

	public String getLocallistfile() {
		return locallistfile;
	}

	public void setLocallistfile(String locallistfile) {
		this.locallistfile = locallistfile;
	}

	public String getPlicount() {
		return plicount;
	}

	public void setPlicount(String plicount) {
		this.plicount = plicount;
	}

	public String getPlicurr() {
		return plicurr;
	}

	public void setPlicurr(String plicurr) {
		this.plicurr = plicurr;
	}

	public String getVol() {
		return vol;
	}

	public void setVol(String vol) {
		this.vol = vol;
	}

	public String getMute() {
		return mute;
	}

	public void setMute(String mute) {
		this.mute = mute;
	}

	public String getIuri() {
		return iuri;
	}

	public void setIuri(String iuri) {
		this.iuri = iuri;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getStoryName() {
		return StoryName == null ? "" : StoryName;
	}

	public void setStoryName(String storyName) {
		StoryName = storyName;
	}

	public String getStoryTime() {

		return StoryTime == null ? "" : StoryTime;
	}

	public void setStoryTime(String storyTime) {
		StoryTime = storyTime;
	}

	public String getSmallIconUrl() {
		if (SmallIconUrl != null && !SmallIconUrl.equals(""))
			return SmallIconUrl;
		else
			return icon == null ? "http://" : icon;
	}

	public void setSmallIconUrl(String smallIconUrl) {
		SmallIconUrl = smallIconUrl;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}

	public String getStoryUrl() {
		return StoryUrl;
	}

	public void setStoryUrl(String storyUrl) {
		StoryUrl = storyUrl;
	}

	public String getPost_date() {
		return post_date;
	}

	public void setPost_date(String post_date) {
		this.post_date = post_date;
	}

	public String getStoryID() {
		return StoryID;
	}

	public void setStoryID(String storyID) {
		StoryID = storyID;
	}

	public String getFavorated() {
		return Favorated;
	}

	public void setFavorated(String favorated) {
		Favorated = favorated;
	}

	public String getSmallIcon() {
		return SmallIcon;
	}

	public void setSmallIcon(String smallIcon) {
		SmallIcon = smallIcon;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public DevicePlayStatus toDevicePlayStatus() {
		try {
			DevicePlayStatus status = new DevicePlayStatus();
			// Uses the raw field, so a null name stays null here rather than becoming "" as
			// getStoryName would give.
			status.setStoryName(StoryName);
			if (Favorated != null && Favorated.equals("1"))
				status.setFavorited(true);
			else
				status.setFavorited(false);

			if (sw == null)
				status.setPlayMode(102);
			else if (sw.equals("0") || sw.equals("1"))// loop
				status.setPlayMode(102);
			else if (sw.equals("2")) // random
				status.setPlayMode(103);
			else if (sw.equals("4")) // 只播放一遍
				status.setPlayMode(104);
			else
				status.setPlayMode(102);

			// play status: 0 playing, 1 paused, 3 stopped
			if ((StoryName != null && !StoryName.equals(""))
					|| (iuri != null && iuri.endsWith("rec"))) {
				// Reached only with a non-empty StoryName or an iuri ending in "rec"; a null
				// status still counts as stopped (3).
				if (this.status == null)
					status.setPlayStatus(3);
				else if (this.status.equals("play"))
					status.setPlayStatus(0);
				else if (this.status.equals("pause"))
					status.setPlayStatus(1);
				else
					status.setPlayStatus(3);
			} else {
				// No story name and no "rec" iuri: the device status is ignored and 3 is reported
				// whatever it says.
				status.setPlayStatus(3);
			}
			status.setStoryIcon(getSmallIconUrl());
			status.setStoryID(StoryID);
			// Integer division by 1000 drops the remainder: curpos "65432" gives 65. A null or
			// non-numeric value throws here and the method returns null.
			status.setStoryPosition(Integer.valueOf(curpos) / 1000);
			status.setStoryTime(Integer.valueOf(totlen) / 1000);
			status.setVolume(Integer.valueOf(vol));
			status.setStoryUrl(StoryUrl);
			// plicurr is passed through unscaled; like curpos, totlen and vol it must parse as an
			// integer.
			status.setCurrentPlayIndex(Integer.valueOf(plicurr));
			status.setIuri(iuri);
			return status;
		} catch (Exception e) {
			// Any exception, such as a NumberFormatException from the parses above, is printed and
			// swallowed, so callers get null, never a partly filled status.
			e.printStackTrace();
		}
		return null;
	}
}
