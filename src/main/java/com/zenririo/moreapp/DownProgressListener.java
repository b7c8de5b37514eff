package com.zenririo.moreapp;

/**
 * 进度条监听
 */
public interface DownProgressListener {
	
	void setLoading(String callback,String pre, String packag,String name);
}
