/*
 * Holds the four strings UPnP reports for one device; UPnP creates a fresh instance on each native
 * added or removed callback and passes it to its listener.
 */
package com.velrevo.platinum;

public class PltDevice {
	private String mUuid;
	private String mFriendlyName;
	private String mModelName;
	private String mIp;
	
	/**
	 * Stores each argument as given, without checks, so any field may be null.
	 */
	public PltDevice(String uuid, String FriendlyName, String modelName, String ip) {
		mUuid = uuid;
		mFriendlyName = FriendlyName;
		mModelName = modelName;
		mIp = ip;
	}
	
	public String getmUuid() {
		return mUuid;
	}
	
	public void setmUuid(String mUuid) {
		this.mUuid = mUuid;
	}
	
	public String getmFriendlyName() {
		return mFriendlyName;
	}
	
	public void setmFriendlyName(String mFriendlyName) {
		this.mFriendlyName = mFriendlyName;
	}
	
	public String getmModelName() {
		return mModelName;
	}
	
	public void setmModelName(String mModelName) {
		this.mModelName = mModelName;
	}
	
	public String getmIp() {
		return mIp;
	}
	
	public void setmIp(String mIp) {
		this.mIp = mIp;
	}
}
