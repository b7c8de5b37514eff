package com.zenririo.moreapp;

/**
 * 进度条监听
 */
public interface DownProgressListener {
	
	void setLoading(String callback,String pre, String packag,String name);

	/** The download of packag failed; its partial file is already deleted. */
	void downFailed(String packag);
}
