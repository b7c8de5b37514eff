package com.ralneza.jojo.device.model.wifidevice;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Request sent to a JojoOS toy: {type, cmd, data}, the same keys the toy uses in its replies
 * (which add src_info for cmd 500). type is always TYPE_REQUEST. Over HTTP it goes as the
 * ?data= value of jojoaction; over MQTT it is the MessageBody's sub_message_data.
 */
public class RequestBaseMode {

	public static final int TYPE_REQUEST = 1;

	@Expose
	private int type = TYPE_REQUEST;

	@Expose
	private int cmd;

	@Expose
	private Object data;

	public RequestBaseMode(RequestDescription description) {
		this.cmd = description.getCmd();
		this.data = description.getData();
	}

	/**
	 * Returns the JSON of this request, URL-encoded as UTF-8 so that it can be used as a query
	 * value, or null if it cannot be encoded.
	 */
	public String getDataString(Gson gson) {
		try {
			return URLEncoder.encode(gson.toJson(this), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
