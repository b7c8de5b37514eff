/*
 * Keeps callback objects by request ID. A null callback is never stored, a repeated ID replaces
 * the earlier entry, and getCallbackList hands out the live map rather than a copy.
 */
package com.ralneza.jojo.device.helper;

import java.util.HashMap;
import java.util.Map;

public class WiFiJojoCallbackManager {

	private Map<Integer, Object> callbackList = new HashMap<Integer, Object>();

	public void addCallBack(Integer requestID, Object callback) {
		if (callback != null) {
			callbackList.put(requestID, callback);
		}
	}

	public void removeCallback(Integer requestID) {
		if (callbackList.containsKey(requestID)) {
			callbackList.remove(requestID);
		}
	}

	public Map<Integer, Object> getCallbackList() {
		return callbackList;
	}

	public void setCallbackList(Map<Integer, Object> callbackList) {
		this.callbackList = callbackList;
	}

}
