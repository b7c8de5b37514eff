package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

/**
 * Common reply envelope {status, info, data}. Only status 200 means success; data holds the
 * reply body of type T and is null when the key is absent.
 */
public class BaseResult<T> {
	@Expose
	private int status;
	@Expose
	private String info;
	@Expose
	private T data;

	public BaseResult() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
