/*
 * Singleton around a Paho asynchronous MQTT client. It connects with the logged-in user's client
 * id, subscribes to fixed and caller-added topics, publishes device commands and reconnects on its
 * own. initMqttClient must run before connect, because connect does nothing while no client
 * exists. Incoming messages and send results are posted to the main looper, where RalnezaMessage
 * or DeviceMessage objects are built from them. connectStatus and isStopConnect are shared between
 * the public methods and the Paho callbacks, and disConnect sets isStopConnect to halt
 * callback-driven reconnects.
 */
package com.ralneza.jojo.app.message.mqtt;

import android.os.Handler;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.message.model.RalnezaMessage;
import com.ralneza.jojo.app.util.AppDeviceInfoUtil;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.model.wifidevice.DeviceMessage;
import com.ralneza.jojo.family.helper.UserLoginHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class MqttMessageService implements MqttCallback {
	/**
	 * Values for connectStatus. connect and the Paho callbacks move it between these states.
	 */
	public static final int DISCONNECT = 0;
	public static final int CONNECTING = 1;
	public static final int CONNECTED = 2;
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static MqttMessageService _instance;
	private MqttAsyncClient sampleClient;
	private String clientId;

	/**
	 * Broker address read only by initMqttClient, so a new value from setServerUrl applies only
	 * after the next initMqttClient call.
	 */
	private String serverUrl = "tcp://mqtt-broker.example:1883";
	private int connectStatus = DISCONNECT;
	private boolean isStopConnect = false;

	/**
	 * Topic templates filled in after connecting. With client id "c1", selfTopic becomes
	 * "ralneza/message/private/TP4BET/c1/msg".
	 */
	private String selfTopic = "ralneza/message/private/%s/%s/msg";
	private String cloudTopic = "ralneza/message/cloud/%s";
	private String mqttSystemTopic = "ralneza/message/system/%s/%s/%s";

	/**
	 * Extra topics from addTopic. They are resubscribed after every successful connect, because
	 * clean sessions drop broker-side subscriptions.
	 */
	private List<String> topicList = new ArrayList<String>();
	/**
	 * QoS 0, used by subscribe(String) and addTopic(String).
	 */
	private int default_qos = 0;

	Handler handler = null;

	private MqttMessageService() {
		// Bound to the main looper, so every posted Runnable (reconnects, message parsing,
		// DeviceMessage creation) runs on the UI thread.
		handler = new Handler(JojoApplication.getInstance().getMainLooper());
	}

	public static MqttMessageService getInstance() {
		if (_instance != null) {
			return _instance;
		} else {
			_instance = new MqttMessageService();
			return _instance;
		}
	}

	/**
	 * Builds a new client for the current user's MQTT client id with in-memory persistence. If the
	 * URL or client id is empty, any previous client is kept unchanged.
	 */
	public void initMqttClient() {
		try {
			clientId = UserLoginHelper.getInstance().getUser_info()
					.getMqtt_client_id();
			Log.i("Mqtt", clientId + "=====mqttClient");
			if (!Utils.isEmpty(serverUrl) && !Utils.isEmpty(clientId)) {
				if (sampleClient != null && sampleClient.isConnected()) {
					sampleClient.disconnect();
				}
				Log.i("Mqtt", "初始化数据=====");
				MemoryPersistence persistence = new MemoryPersistence();
				sampleClient = new MqttAsyncClient(serverUrl, clientId,
						persistence);
				// Routes connectionLost, messageArrived and deliveryComplete of this client to
				// this singleton.
				sampleClient.setCallback(this);
			}
		} catch (MqttException me) {
			Log.i("Mqtt", "初始化数据出错=====");
			me.printStackTrace();
		}
	}

	/**
	 * Starts an asynchronous connect. Nothing happens when no user info exists, the client id is
	 * empty or no client has been built. Reconnect attempts call this with a null listener, so a
	 * caller's listener hears only about its own attempt.
	 */
	public void connect(final IMqttConnectListener connectListener) {
		try {
			if (UserLoginHelper.getInstance().getUser_info() != null) {
				final String mqtt_client = UserLoginHelper.getInstance()
						.getUser_info().getMqtt_client_id();
				if (!Utils.isEmpty(mqtt_client) && sampleClient != null) {
					if (sampleClient.isConnected()) {
						sampleClient.disconnect();
					}
					Log.i("Mqtt", "开始连接mqtt");
					// Clears the stop flag so that failures after an earlier disConnect are
					// retried again.
					isStopConnect = false;
					connectStatus = CONNECTING;
					MqttConnectOptions connOpts = new MqttConnectOptions();
					// A clean session keeps no subscriptions on the broker, which is why onSuccess
					// subscribes to everything again.
					connOpts.setCleanSession(true);
					sampleClient.connect(connOpts, null, new IMqttActionListener() {

						@Override
						public void onSuccess(IMqttToken arg0) {
							Log.i("Mqtt", "连接mqtt成功1");
							connectStatus = CONNECTED;

							// 这里做初始化操作
							subscribe(String.format(selfTopic, "TP4BET",
									mqtt_client));
							subscribe(String.format(cloudTopic, "TP4BET"));
							subscribe(String.format(mqttSystemTopic, "TP4BET",
									AppDeviceInfoUtil.getInstance()
											.getDeviceOSName(), "1.0"));
							// Iterates over a copy, so a change to topicList during the loop does
							// not disturb the iteration.
							for (String topic : new ArrayList<String>(topicList)) {
								subscribe(topic);
							}
							if (connectListener != null) {
								connectListener.onConnected();
							}
						}

						@Override
						public void onFailure(IMqttToken arg0, Throwable arg1) {
							connectStatus = DISCONNECT;
							Log.i("Mqtt", "连接mqtt失败1");
							if (connectListener != null) {
								connectListener.onFailed();
							}
							// Retries every 2000 ms until one attempt succeeds or disConnect sets
							// isStopConnect.
							if (!isStopConnect) {
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										connect(null);
									}
								}, 2000);
							}
						}
					});
				}
			}
		} catch (Exception e) {
			// Any exception here schedules another attempt after 2 seconds; this path does not
			// consult isStopConnect.
			Log.i("Mqtt", "连接出错=====");
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					connect(null);
				}
			}, 2000);
			e.printStackTrace();
		}
	}

	/**
	 * Publishes the message bytes (platform default charset) and reports the outcome through
	 * sendMqttMessageCallback, keyed by cmd, device and isPTMsg.
	 */
	public void sendMessage(String topic, String message, final int cmd,
			final WiFiJojoDevice device, final boolean isPTMsg) {
		try {
			if (sampleClient != null && sampleClient.isConnected()) {
				MqttMessage mqmsg = new MqttMessage(message.getBytes());
				Log.i("Mqtt", "开始发送消息topic:" + topic);
				sampleClient.publish(topic, mqmsg, null,
						new sendMqttMessageCallback(cmd, isPTMsg, device));
			} else {
				// When not connected, the failure path runs at once, so the caller still gets a
				// failure DeviceMessage.
				new sendMqttMessageCallback(cmd, isPTMsg, device).onFailure(null, null);
			}
		} catch (MqttPersistenceException e) {
			e.printStackTrace();
			new sendMqttMessageCallback(cmd, isPTMsg, device).onFailure(null, e);
		} catch (MqttException e) {
			e.printStackTrace();
			new sendMqttMessageCallback(cmd, isPTMsg, device).onFailure(null, e);
		}
	}

	/**
	 * Only subscribes while connected. Otherwise the request is dropped, and the topic is not
	 * remembered unless it was added through addTopic.
	 */
	public void subscribe(String s_topic) {
		try {
			if (sampleClient != null && sampleClient.isConnected()) {
				Log.i("Mqtt", "订阅mqtt主题：" + s_topic);
				sampleClient.subscribe(s_topic, default_qos);
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	public void subscribe(String s_topic, int qos) {
		try {
			if (sampleClient != null && sampleClient.isConnected()) {
				sampleClient.subscribe(s_topic, qos);
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	public void unSubscribe(String s_topic) {
		try {
			if (sampleClient != null && sampleClient.isConnected()) {
				sampleClient.unsubscribe(s_topic);
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the stop flag before disconnecting so pending reconnects see it. Clearing sampleClient
	 * makes connect a no-op until initMqttClient runs again.
	 */
	public void disConnect() {
		isStopConnect = true;
		try {
			if (sampleClient != null) {
				sampleClient.disconnect();
				sampleClient = null;
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void connectionLost(Throwable arg0) {
		Log.i("Mqtt", "失去连接");
		connectStatus = DISCONNECT;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isStopConnect) {
					connect(null);
				}
			}
		}, 2000);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken arg0) {

	}

	@Override
	public void messageArrived(String topic, final MqttMessage message)
			throws Exception {
		Log.i("Mqtt", "收到" + topic + "返回的消息：" + new String(message.getPayload()));
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					new RalnezaMessage(new JSONObject(new String(message
							.getPayload())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * One instance per publish. A failure posts a DeviceMessage with status -99991; a success
	 * posts status 200 only when a device is set and cmd appears in the list for its isPTMsg mode.
	 */
	public class sendMqttMessageCallback implements IMqttActionListener {

		private int cmd;
		WiFiJojoDevice device;
		boolean isPTMsg;

		public sendMqttMessageCallback(int cmd, boolean isPTMsg,
				WiFiJojoDevice device) {
			this.cmd = cmd;
			this.device = device;
			this.isPTMsg = isPTMsg;
		}

		@Override
		public void onFailure(IMqttToken arg0, Throwable arg1) {
			Log.i("Mqtt", "发送消息失败:" + cmd);
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Posted for every cmd, even when device is null.
						new DeviceMessage(device, cmd, isPTMsg,
								-99991, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onSuccess(IMqttToken arg0) {
			Log.i("Mqtt", "发送消息成功:" + cmd);
			try {
				// When device is null, a successful send produces no DeviceMessage.
				if (device != null) {
					if (isPTMsg) {
						// Example: isPTMsg true with cmd 101 posts DeviceMessage(device, 101,
						// true, 200, null), while cmd 201 posts nothing. Codes 202, 210 and 215
						// appear in both lists.
						switch (cmd) {
						case 101:
						case 102:
						case 103:
						case 104:
						case 105:
						case 110:
						case 111:
						case 113:
						case 116:
						case 117:
						case 118:
						case 200:
						case 202:
						case 210:
						case 211:
						case 215:
						case 2000:
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										new DeviceMessage(device, cmd, isPTMsg,
												200, null);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							break;
						}
					} else {
						// List used when isPTMsg is false; any cmd not listed produces nothing on
						// success.
						switch (cmd) {
						case 201:
						case 202:
						case 205:
						case 210:
						case 212:
						case 214:
						case 215:
						case 216:
						case 220:
						case 222:
						case 225:
						case 228:
						case 230:
						case 234:
						case 600:
						case 602:
						case 603:
						case 604:
						case 605:
						case 2225:
						case 6000:
						case 6005:
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										new DeviceMessage(device, cmd, isPTMsg,
												200, null);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/**
	 * Returns DISCONNECT, CONNECTING or CONNECTED, unless setConnectStatus stored another value.
	 */
	public int getConnectStatus() {
		return connectStatus;
	}

	/**
	 * Overwrites the state directly; the next connect or Paho callback replaces it again.
	 */
	public void setConnectStatus(int connectStatus) {
		this.connectStatus = connectStatus;
	}

	public List<String> getTopicList() {
		return topicList;
	}

	/**
	 * Replaces the remembered topics. Current subscriptions are unchanged until the next
	 * successful connect.
	 */
	public void setTopicList(List<String> topicList) {
		this.topicList = topicList;
	}

	/**
	 * Remembers the topic for resubscription and subscribes now if connected. Adding the same
	 * topic twice keeps two entries.
	 */
	public void addTopic(String s_topic) {
		topicList.add(s_topic);
		subscribe(s_topic, default_qos);
	}

	public void addTopic(String s_topic, int qos) {
		topicList.add(s_topic);
		subscribe(s_topic, qos);
	}

	/**
	 * List.remove drops only the first matching entry. The unsubscribe is still attempted even if
	 * the topic was never in the list.
	 */
	public void removeTopic(String s_topic) {
		topicList.remove(s_topic);
		unSubscribe(s_topic);
	}

}
