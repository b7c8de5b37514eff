/*
 * Receives the outcome of a connect attempt started by MqttMessageService.connect.
 */
package com.ralneza.jojo.app.message.mqtt;

public interface IMqttConnectListener {
	public void onConnected();
	public void onFailed();
}
