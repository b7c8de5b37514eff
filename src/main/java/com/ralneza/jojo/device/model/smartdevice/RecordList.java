/*
 * Pairs a total kept as a string with a list of RecordItem entries for Gson; values are stored
 * unchecked.
 */
package com.ralneza.jojo.device.model.smartdevice;

import com.google.gson.annotations.Expose;

import java.util.List;

public class RecordList {

	@Expose
	private String totalRecord;

	public String getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(String totalRecord) {
		this.totalRecord = totalRecord;
	}

	/**
	 * Gson uses the capitalised field name RecordList as its JSON key by default.
	 */
	@Expose
	private List<RecordItem> RecordList;

	/**
	 * 
	 * @return *          The RecordList
	 */
	public List<RecordItem> getRecordList() {
		return RecordList;
	}

	/**
	 * 
	 * @param RecordList
	 * *            The RecordList
	 */
	public void setRecordList(List<RecordItem> RecordList) {
		this.RecordList = RecordList;
	}
}
