/*
 * Holds the server's description of the newest app release: its version number and notes, whether
 * the update is forced, the download link, the size as text, and two integer prices. Every field
 * carries @Expose, so a Gson instance that requires that annotation reads and writes all of them.
 * With Gson's default naming, the JSON keys are the snake_case field names exactly as written.
 */
package com.ralneza.jojo.app.model.appupdate;

import com.google.gson.annotations.Expose;

/**
 * 新版本App更新信息
 * 
 */
public class newAppInfo{
	
	/**
	 * 最新版本的版本号
	 */
	@Expose
	private String latest_version;
	
	/**
	 * 发布版本的描述
	 */
	@Expose
	private String version_description;
	
	/**
	 * 是否需要强制升级
	 */
	@Expose
	private boolean if_enforce_update;
	
	
	/**
	 * 新版本的下载地址
	 */
	@Expose
	private String download_url;
	
	/**
	 * app大小
	 */
	@Expose
	private String app_size;
	
	/**
	 * 当前价格
	 */
	@Expose
	private int current_price;
	
	/**
	 * 标价
	 */
	@Expose
	private int list_price;
	
	public String getLatest_version() {
		return latest_version;
	}

	public void setLatest_version(String latest_version) {
		this.latest_version = latest_version;
	}

	public String getVersion_description() {
		return version_description;
	}

	public void setVersion_description(String version_description) {
		this.version_description = version_description;
	}

	/**
	 * The boolean getter takes the odd name isIf_enforce_update from its field. Gson binds the
	 * field itself, so renaming this accessor does not change the JSON.
	 */
	public boolean isIf_enforce_update() {
		return if_enforce_update;
	}

	public void setIf_enforce_update(boolean if_enforce_update) {
		this.if_enforce_update = if_enforce_update;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getApp_size() {
		return app_size;
	}

	public void setApp_size(String app_size) {
		this.app_size = app_size;
	}

	public int getCurrent_price() {
		return current_price;
	}

	public void setCurrent_price(int current_price) {
		this.current_price = current_price;
	}

	public int getList_price() {
		return list_price;
	}

	public void setList_price(int list_price) {
		this.list_price = list_price;
	}
	
	
}
