/*
 * Holds a message payload: sub_message_type, which defaults to 1, and sub_message_data. Outgoing
 * payloads wrap any object. Incoming payloads are parsed from JSON, where the outer message type
 * decides how the data is read.
 */
package com.ralneza.jojo.app.message.model;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.model.wifidevice.DeviceMessage;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
* @ClassName: MessageBody
* @Description: 消息体
*
 */
public class MessageBody implements Serializable{
	private static final long serialVersionUID = 1L;
	@Expose
	private int sub_message_type = 1;
	@Expose
	private Object sub_message_data;

	
	public MessageBody(Object obj){
		this.sub_message_data = obj;
	}
	/**
	 * Keys that are missing keep their defaults. getJSONObject throws when sub_message_data is
	 * present but is not a JSON object.
	 */
	public MessageBody(JSONObject jsonObj,int ralnezaMsgType,String sender_id) throws Exception{
		if(jsonObj.has("sub_message_type")){
			this.sub_message_type=jsonObj.getInt("sub_message_type");
		}
		if(jsonObj.has("sub_message_data")){
			JSONObject json_obj=null;
			switch (ralnezaMsgType) {
				case RalnezaMessage.SYSTEM://系统消息
					json_obj=jsonObj.getJSONObject("sub_message_data");
					// SystemMessage does all its handling inside its constructor. The new object
					// is not kept, so sub_message_data stays null for system messages.
					new SystemMessage(json_obj); 
					break;
					
				case RalnezaMessage.DEVICE://设备消息
					// The device data is parsed only when there is a sender ID; otherwise
					// sub_message_data stays null.
					if(!Utils.isEmpty(sender_id)){
						Log.d("Mqtt", "开始解析sub_message_data");
						json_obj=jsonObj.getJSONObject("sub_message_data");
						
						DeviceMessage deviceMsg = new DeviceMessage(json_obj,sender_id); 
						sub_message_data=deviceMsg;
					}
					break;
						
						
				default:
					break;
			}
		}
	}
	
	
	public int getSub_message_type() {
		return sub_message_type;
	}
	public void setSub_message_type(int sub_message_type) {
		this.sub_message_type = sub_message_type;
	}
	public Object getSub_message_data() {
		return sub_message_data;
	}
	public void setSub_message_data(Object sub_message_data) {
		this.sub_message_data = sub_message_data;
	}
	
}
