/*
 * Holds a message's routing fields: version, product key, message ID, sender and target client
 * IDs, and send time. The outgoing constructor fills in the version, a fixed product key and the
 * logged-in user's MQTT client ID. It leaves message_id null and send_time at 0 for the caller to
 * set. The JSON constructor copies only the keys that are present and leaves every other field
 * null or 0.
 */
package com.ralneza.jojo.app.message.model;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.UserLoginHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* @ClassName: MessageHeader
* @Description: 消息头
*
 */
public class MessageHeader implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The version written into every outgoing header.
	 */
	private static final String mqttversion="1.0";
	@Expose
	private String version;
	@Expose
	private String product_key;
	@Expose
	private String message_id;
	@Expose
	private String sender_client_id;
	
	@Expose
	private String to_client_id;
	
	@Expose
	private long send_time; 
	
	
	public MessageHeader(String to_client_id){
		this.version=mqttversion;
		this.to_client_id = to_client_id;
		this.product_key = "TP4BET";
		// sender_client_id stays null when there is no user info or its MQTT client ID is empty.
		if(UserLoginHelper.getInstance().getUser_info() != null&&!Utils.isEmpty(UserLoginHelper.getInstance().getUser_info().getMqtt_client_id())){
			this.sender_client_id = UserLoginHelper.getInstance().getUser_info().getMqtt_client_id();
		}
	} 
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getMessage_id() {
		return message_id;
	}
	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}
	
	public String getSender_client_id() {
		return sender_client_id;
	}
	public void setSender_client_id(String sender_client_id) {
		this.sender_client_id = sender_client_id;
	}
	public String getTo_client_id() {
		return to_client_id;
	}
	public void setTo_client_id(String to_client_id) {
		this.to_client_id = to_client_id;
	}
	public long getSend_time() {
		return send_time;
	}
	public void setSend_time(long send_time) {
		this.send_time = send_time;
	}
	public String getProduct_key() {
		return product_key;
	}
	public void setProduct_key(String product_key) {
		this.product_key = product_key;
	}
	
	/**
	 * Every field is optional here. A header with no keys yields all-null strings and a send_time
	 * of 0.
	 */
	public MessageHeader(JSONObject jsonObj) throws JSONException{
		if(jsonObj.has("version")){
			this.version=jsonObj.getString("version");
		}
		if(jsonObj.has("message_id")){
			this.message_id=jsonObj.getString("message_id");
		}
		if(jsonObj.has("sender_client_id")){
			this.sender_client_id=jsonObj.getString("sender_client_id");
		}
		if(jsonObj.has("to_client_id")){
			this.to_client_id=jsonObj.getString("to_client_id");
		}
		if(jsonObj.has("send_time")){
			this.send_time=jsonObj.getLong("send_time");
		}
		if(jsonObj.has("product_key")){
			this.product_key=jsonObj.getString("product_key");
		}
	}
	
}
