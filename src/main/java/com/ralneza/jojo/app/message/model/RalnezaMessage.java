/*
 * The top-level message envelope: message_type, header and body. Outgoing messages take a body and
 * a target client ID and are turned into JSON by getDataString. Incoming messages are parsed from
 * JSON; the header is parsed first because the body needs the message type and the header's sender
 * ID.
 */
package com.ralneza.jojo.app.message.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.ralneza.jojo.app.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * @ClassName: RalnezaMessage
 * @Description: 理论上通讯消息体
 * 
 */
public class RalnezaMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The two message_type values that MessageBody switches on to choose how it parses the
	 * payload.
	 */
	public final static int SYSTEM = 1;
	public final static int DEVICE = 2;

	@Expose
	private int message_type = 2;
	@Expose
	private MessageHeader header;
	@Expose
	private MessageBody body;

	public RalnezaMessage(MessageBody body, String to_client_id) {
		this.body = body;
		this.header = new MessageHeader(to_client_id);
	}

	public RalnezaMessage(JSONObject jsonObj) throws Exception {
		if (jsonObj.has("message_type")) {
			this.message_type = jsonObj.getInt("message_type");
		}
		if (jsonObj.has("header")) {
			JSONObject json = jsonObj.getJSONObject("header");
			this.header = new MessageHeader(json);
		}

		// The body is parsed only when message_type is given explicitly, not from the default.
		if (jsonObj.has("message_type") && jsonObj.has("body")) {
			JSONObject json = jsonObj.getJSONObject("body");
			this.body = new MessageBody(json, this.message_type, header.getSender_client_id());
		}
	}

	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public MessageHeader getHeader() {
		return header;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setBody(MessageBody body) {
		this.body = body;
	}

	public String getDataString(Gson gson) {
		String msgDataStr = null;
		try {
			msgDataStr = gson.toJson(this);
			// This encodes with the platform default charset and decodes as UTF-8. The text is
			// unchanged when the default charset is UTF-8.
			msgDataStr = new String(msgDataStr.getBytes(), "utf-8");

			Log.i("Mqtt", "消息体：" + msgDataStr);
		} catch (Exception e) {
			e.printStackTrace();
			msgDataStr = null;
		}
		return msgDataStr;

	}
}
