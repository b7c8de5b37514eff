/*
 * Holds one MQTT topic and its message text. handleMessage currently does nothing, and a private
 * helper pulls a device UUID out of the topic path.
 */
package com.ralneza.jojo.app.message.mqtt;

import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.base.JsonParser;

import org.json.JSONException;

public class MQTTMessageManager extends JsonParser{

	private String mTopic = null;
	private String mMsg = null;
	

	
	public MQTTMessageManager(String topic, String msg) {
		mTopic = topic;
		mMsg = msg;
	}
	
	
	public void handleMessage() throws JSONException {
	}
	
	

	
	/**
	 * 获取topic中的设备UUID，如果没有获取则返回null
	 */
	private String getDeviceUUID() {
		String uuid = null;
		
		if(!Utils.isEmpty(mTopic)) {
			String[] topicDetails = mTopic.split("/");
			// 获取到设备的UUID
			if(topicDetails.length > 2) {
				// The UUID is the second-to-last path segment: "a/b/dev1/msg" splits into four
				// parts and yields "dev1". A topic with two or fewer segments gives null.
				uuid = topicDetails[topicDetails.length - 2];
			}
		}
		
		return uuid;
	}
	
	

}
