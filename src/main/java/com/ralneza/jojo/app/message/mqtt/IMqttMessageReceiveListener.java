/*
 * Callback contract for delivering a received MQTT topic and its message text.
 */
package com.ralneza.jojo.app.message.mqtt;

public interface IMqttMessageReceiveListener {
	public void onMessageReceive(String topic, String message);
}
