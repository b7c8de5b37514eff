/*
 * Bundles what a caller passes along when starting a story screen: a StartFlag naming the entry
 * route, a StartType, and an untyped payload in obj that the receiver must cast.
 */
package com.ralneza.jojo.resource.model;

import java.io.Serializable;

public class StartStoryActivityModel implements Serializable {

	/**
	 * This class is to map the data for start activity
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * StartType declares no constants, so null is the only value the type field can hold.
	 */
	public enum StartType {
		
	}
	
	public enum StartFlag {
		Alarm,
		Omnibus,
		ToyChannel,
		Normal
	}

	private StartFlag flag;

	private StartType type;
	
	private Object obj;
    

	public StartStoryActivityModel(StartFlag flag, StartType type, Object obj) {
		super();
		this.flag = flag;
		this.type = type;
		this.obj = obj;
	}

	public StartFlag getFlag() {
		return flag;
	}


	public void setFlag(StartFlag flag) {
		this.flag = flag;
	}


	public StartType getType() {
		return type;
	}


	public void setType(StartType type) {
		this.type = type;
	}


	public Object getObj() {
		return obj;
	}


	public void setObj(Object obj) {
		this.obj = obj;
	}


	
}
