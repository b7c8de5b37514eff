/*
 * Holds a user's folder list as a response maps it. Each UserFolder entry carries an id, a folder
 * name, an icon string and a story count.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class UserOmnibus implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Expose
	private List<UserFolder> folderList;

	public List<UserFolder> getFolderList() {
		return folderList;
	}

	public void setFolderList(List<UserFolder> folderList) {
		this.folderList = folderList;
	}

	/**
	 * Declared static, so it can be created without an outer UserOmnibus instance. Because it is
	 * Serializable, a UserOmnibus can be serialized together with its folders.
	 */
	public static class UserFolder implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		@Expose
		private long id;
		@Expose
		private String folderName;
		@Expose
		private String ico;
		@Expose
		private int storyNum;
		
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public String getFolderName() {
			return folderName;
		}
		public void setFolderName(String folderName) {
			this.folderName = folderName;
		}
		public String getIco() {
			return ico;
		}
		public void setIco(String ico) {
			this.ico = ico;
		}
		public int getStoryNum() {
			return storyNum;
		}
		public void setStoryNum(int storyNum) {
			this.storyNum = storyNum;
		}
		
	}
}
