/*
 * Callback contract reporting whether sending a message succeeded or failed.
 */
package com.ralneza.jojo.app.message.mqtt;

public interface IMqttSendMessageListener {
	public void onSuccess();
	public void onFailed();
}
