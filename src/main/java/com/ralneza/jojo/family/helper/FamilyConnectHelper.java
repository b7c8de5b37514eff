/*
 * Keeps one long-lived link to a push message service by running a fixed chain of steps: fetch
 * family info, pull unread messages, ask a gate server for the push server address, then open the
 * push TCP connection and log in with the user token. The status in _conStatus and the
 * needToConnect flag are shared by all the asynchronous callbacks, and clearing needToConnect
 * makes late callbacks drop out. Retries go through a single runnable posted on the handler after
 * 10 s, and outcomes reach one weakly held listener as handler messages. Once logged in, incoming
 * frames are split into JSON objects, each acknowledged and handed to FamilyMessageHelper, while a
 * 30 s keepalive and a 60 s receive watchdog restart the chain if the link goes quiet.
 */
package com.ralneza.jojo.family.helper;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.family.model.BaseRequest;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.ChatMsgEntity;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.family.model.KeepLiveRequest;
import com.ralneza.jojo.family.model.SayRequest;
import com.ralneza.jojo.family.model.message_info;
import com.ralneza.jojo.family.model.unreadMessages;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class FamilyConnectHelper {
	/**
	 * Steps in the order the chain advances; GettingFamilyInfo through Connected count as in
	 * progress and make startFamilyConnect do nothing, while Waiting, NoToken, NoFamily and
	 * Disconnected allow a new start.
	 */
	public enum FamilyConnectStatus {
		Waiting,
		GettingFamilyInfo,
		GettingUnread,
		ConnectingGate,
		ConnectingTCP,
		Connected,
		NoToken,
		NoFamily,
		Disconnected
	}
	
	/**
	 * Delivered through MyCallbackHandler, so calls run on the looper of the thread that first
	 * called getInstance, not on the TCP or timer threads.
	 */
	public static interface IFamilyConnectCallback{
		void onConnectSuccess();
		void onConnectFailed(int errorCode);
	}
	/**
	 * Relays success and failure messages to the listener; holding it weakly lets it be collected,
	 * after which messages are silently dropped.
	 */
	static class MyCallbackHandler extends Handler {
		WeakReference<IFamilyConnectCallback> _listener;
		
		MyCallbackHandler(IFamilyConnectCallback listener) {
			_listener = new WeakReference<IFamilyConnectCallback>(listener);
		}
		@Override
		public void handleMessage(Message msg) {
			if (_listener.get()==null) {
				return;
			}
			switch(msg.what) {
			case MSG_ONCONNECTSUCCESS:
				_listener.get().onConnectSuccess();
				break;
			case MSG_ONCONNECTFAILED:
				// Failure messages always carry a boxed Integer code, such as 414, 401, -100,
				// -101, -102 or a status returned by the gate.
				Integer code = (Integer)msg.obj;
				_listener.get().onConnectFailed(code.intValue());
				break;
			default:
				break;
			}
		}
	}

	private static final int MSG_ONCONNECTSUCCESS = 0;
	private static final int MSG_ONCONNECTFAILED = 1;
	/**
	 * Fixed gate endpoint; the push server endpoint is not fixed but comes back from the gate as a
	 * "host:port" string.
	 */
	static final String GateHost = "gate.message-service.example";
	static final int GatePort = 9001;
	/**
	 * Values for each request's action field; push server replies are matched by status and ack,
	 * not by action.
	 */
	static final String Action_Login = "Login";
	static final String Action_GetServerIP = "GetMessageServerIP";
	static final String Action_Validate = "validateMessage";
	static final String Action_Say = "say";
	static final String Action_KeepAlive = "keeplive";

	/**
	 * instance save
	 */
	static FamilyConnectHelper _instance = null;
	/**
	 * call back interface
	 */
	IFamilyConnectCallback _callBack = null;
	/**
	 * connect status
	 */
	FamilyConnectStatus _conStatus = FamilyConnectStatus.Disconnected;
	/**
	 * need to connect when failed, user will not stop it
	 */
	boolean needToConnect = false;
	/**
	 * running family info
	 */
	FamilyInfoResult familyInfo = null;
	/**
	 * connecting gate
	 */
	TCPConnect gateConnect = null;
	/**
	 * connecting push service
	 */
	TCPConnect messageConnect = null;
	/**
	 * runnalbe to retry
	 */
	private Runnable retryRunnable = null;
	
	/**
	 * keep live
	 */
	Timer timer;
			
	/**
	 * main handler
	 */
	MyCallbackHandler _callbackHandler = null;
	/**
	 * runnable for keeplive
	 */
	private Runnable keepAliveRunalbe = new Runnable() {
		@Override
		public void run() {
			// Sends a keepalive with a fresh ack and reposts itself every 30 s while the push link
			// is open; once the link is closed it stops reposting, so onConnectSuccess must post
			// it again.
			if (messageConnect!=null && messageConnect.isConnected()) {
				KeepLiveRequest<java.lang.Object> ka = new KeepLiveRequest<java.lang.Object>();
				ka.setAck(genAck());
				ka.setAction(Action_KeepAlive);
				ka.setClient("ralneza");
				ka.setToken(UserLoginHelper.getInstance().getUserToken());
				String ka_str = gson.toJson(ka);
				messageConnect.send(ka_str.getBytes());
				_callbackHandler.postDelayed(keepAliveRunalbe, 30*1000);	
			}
		}};
		
	/**
	 * json translator
	 */
	Gson gson = new GsonBuilder()
						.excludeFieldsWithoutExposeAnnotation()
						.setPrettyPrinting()
						.create();
	/**
	 * Seconds left on the receive watchdog: set by startKeepLive, decremented once per second by
	 * MyTimeTask, and reset to 60 by every frame from the push server.
	 */
	int recLen = 0;
	/**
	 * singleton protection
	 */
	private FamilyConnectHelper() {
		// Starts with no listener; messages sent before setFamilyConnectCallback are dropped by
		// the null check in handleMessage.
		_callbackHandler = new MyCallbackHandler(null);
	}
	/**
	 * get instance of family connect helper
	 * @return instance
	 */
	public static FamilyConnectHelper getInstance() {
		// Lazy singleton without synchronization, so the first call should come from one thread,
		// which also binds the handler's looper.
		if (_instance==null) {
			_instance = new FamilyConnectHelper();
		}
		return _instance;
	}
	/**
	 * set the callback of family connect
	 * @param callBack call back interface
	 */
	public void setFamilyConnectCallback(IFamilyConnectCallback callBack) {
		_callBack = callBack;
		// The handler's reference is replaced too, so only the latest callback is notified.
		_callbackHandler._listener = new WeakReference<IFamilyConnectCallback>(_callBack);
	}
	/**
	 * @brief 开始连接家操作
	 */
	public void startFamilyConnect() {
		// Calls while a step is in progress or already connected are ignored.
		if (this._conStatus != FamilyConnectStatus.GettingFamilyInfo
				&& this._conStatus != FamilyConnectStatus.GettingUnread
				&& this._conStatus != FamilyConnectStatus.ConnectingGate
				&& this._conStatus != FamilyConnectStatus.ConnectingTCP
				&& this._conStatus != FamilyConnectStatus.Connected) {
			// A pending delayed retry is cancelled so that this start and the retry cannot both
			// launch the chain.
			if (retryRunnable!=null) {
				if (_callbackHandler != null) {
					_callbackHandler.removeCallbacks(retryRunnable);
				}
				retryRunnable = null;
			}
			needToConnect = true;
			Log.d("TCP", "start get family info");
			_conStatus = FamilyConnectStatus.Disconnected;
			final String token = UserLoginHelper.getInstance().getUserToken();
			if (token!=null && !token.equals("")) {
				_conStatus = FamilyConnectStatus.GettingFamilyInfo;
				FamilyHelper.getInstance().familyInfoForTCP(new FamilyHelper.IBaseCallBack<FamilyInfoResult>() {

					@Override
					public void onSuccess(BaseResult<FamilyInfoResult> result) {
						// stopFamilyConnect may have run while the request was in flight;
						// returning here keeps a stopped helper from opening connections.
						if (!needToConnect) {
							return;
						}
						Log.d("TCP", "get family info success");
						FamilyInfoResult fi = result.getData();
						// Only hasJoinFamily == 1 continues; any other value schedules a retry in
						// 10 s and reports 414 to the listener.
						if(fi.getHasJoinFamily()==1) {
							doGetUnreadMessages();
						}
						else {
							Log.d("TCP", "has join apply");
							reconnectAfterDelay();
							if (_callbackHandler != null) {
								Message msg = new Message();
								msg.what = MSG_ONCONNECTFAILED;
								msg.obj = new Integer(414);
								_callbackHandler.sendMessage(msg);
							}
						}
					}

					@Override
					public void onFailure(int errorcode) {
						if (!needToConnect) {
							return;
						}
						Log.d("TCP", "get family info failure, error code: " + errorcode);
						switch(errorcode) {
						// An invalid token stops the chain and starts auto-login instead of a
						// retry.
						case 401:
							// auto-login 
							onValidToken();
							break;
						// onNoFamily clears needToConnect, so the unread fetch still runs and
						// delivers messages but does not go on to the gate.
						case 414:
							//没有家
							onNoFamily();
							doGetUnreadMessages();
							break;
						default:
							//其他错误，重试
							reconnectAfterDelay();
							break;
						}
					}
				}, this);
			}
			else {
				// Without a token the listener gets -100 and no retry is scheduled.
				_conStatus = FamilyConnectStatus.NoToken;
				needToConnect = false;
				if (_callbackHandler != null) {
					Message msg = new Message();
					msg.what = MSG_ONCONNECTFAILED;
					msg.obj = new Integer(-100);
					_callbackHandler.sendMessage(msg);
				}
				Log.d("TCP", "no token");
			}
			
		}
	}
	/**
	 * stop family connect
	 */
	public void stopFamilyConnect() {
		// Clearing needToConnect makes callbacks already in flight drop out; each connection's
		// callback is detached before disconnecting so its onDisconnected cannot trigger
		// reconnect.
		_conStatus = FamilyConnectStatus.Disconnected;
		needToConnect = false;
		if (_callbackHandler != null) {
			_callbackHandler.removeCallbacks(keepAliveRunalbe);
		}
		stopKeepLive();
		if (gateConnect!=null) {
			gateConnect.setCallback(null);
			gateConnect.disConnect();
			gateConnect = null;
		}
		if (messageConnect!=null) {
			messageConnect.setCallback(null);
			messageConnect.disConnect();
			messageConnect = null;
		}
	}
	/**
	 * get unread messages
	 */
	private void doGetUnreadMessages() {
		Log.d("TCP", "start unread messages");
		_conStatus = FamilyConnectStatus.GettingUnread;
		FamilyHelper.getInstance().unreadMessages(new FamilyHelper.IUnreadMessageCallback() {

			@Override
			public void onSuccess(BaseResult<unreadMessages> result) {
				Log.d("TCP", "get unread messages success");
				unreadMessages ums = result.getData();
				// Offline messages are handed to FamilyMessageHelper one by one before the gate
				// connection starts.
				for(ChatMsgEntity item : ums.getContent()) {
					FamilyMessageHelper.getInstance().receiveMessage(item);
				}
				if (needToConnect) {
					doConnectToGate();
				}
			}

			@Override
			public void onFailure(int errorcode, BaseResult<unreadMessages> result) {
				// A failed result may still carry messages; they are delivered before the error
				// code is handled.
				if (result!=null) {
					unreadMessages ums = result.getData();
					if (ums != null && ums.getContent()!= null) {
						for(ChatMsgEntity item : ums.getContent()) {
							FamilyMessageHelper.getInstance().receiveMessage(item);
						}
					}
				}
				if (needToConnect) {
					// Only 401 and 414 end the chain; any other error still proceeds to the gate,
					// so a failed unread fetch does not block the live connection.
					switch(errorcode) {
					case 401:
						onValidToken();
						return;
					case 414:
						onNoFamily();
						return;
					default:
						break;
					}
					doConnectToGate();
				}
			}
		}, this);
	}

	/**
	 * @brief 连接push所使用的tcp服务器,取得push的ip和端口号,然后启动连接push服务器
	 */
	private void doConnectToGate() {
		Log.d("TCP", "start connect to gate");
		_conStatus = FamilyConnectStatus.ConnectingGate;
		// The old gate connection is detached before closing so its callbacks cannot act on the
		// new one.
		if (gateConnect!=null) {
			gateConnect.setCallback(null);
			gateConnect.disConnect();
		}
		gateConnect = new TCPConnect(GateHost, GatePort, new TCPConnect.ITCPConnectCallback() {

			@Override
			public void onConnected() {
				// Asks the gate for the push server address, authenticated by the user token.
				BaseRequest<java.lang.Object> getPush = new BaseRequest<java.lang.Object>();
				getPush.setAction(Action_GetServerIP);
				getPush.setClient("ralneza");
				getPush.setToken(UserLoginHelper.getInstance().getUserToken());
				String questStr = gson.toJson(getPush);
				Log.d("TCP", "connect to gate success");
				if (gateConnect!= null) {
					gateConnect.send(questStr.getBytes());
				}
			}

			@Override
			public void onConnectFailed() {
				//连接失败，等待下次继续连接
				if (_callbackHandler != null) {
					// Reports -101 and closes; retrying is left to onDisconnected, which
					// reconnects only while the status is still ConnectingGate.
					Message msg = new Message();
					msg.what = MSG_ONCONNECTFAILED;
					msg.obj = new Integer(-101);
					_callbackHandler.sendMessage(msg);
				}
				if (gateConnect != null) {
					gateConnect.disConnect();
				}
			}
			
			@Override
			public void onDisconnected() {
				//断开连接错误
				Log.d("TCP", "Disconnect to gate");
				gateConnect.setCallback(null);
				gateConnect = null;
				// doConnectToPush sets ConnectingTCP first, so a gate disconnect after a good
				// reply does not trigger a reconnect.
				if (_conStatus == FamilyConnectStatus.ConnectingGate) {
					//连接未成功,重新开始连接
					reconnect();
				}
			}

			@Override
			public void onReceived(byte[] data) {
				//取得到gate的回复
				try {
					String dataStr = new String(data, "UTF-8");
					Log.i("TCP", "receive from gate: "+dataStr);
					BaseResult<String> getResult = gson.fromJson(dataStr, new TypeToken<BaseResult<String>>(){}.getType());
					if (getResult.getStatus()==200) {
						String serverAddr = getResult.getData();
						// For example "host1:8000" splits into host "host1" and port 8000; a
						// missing colon, non-numeric port, port outside 1 to 65535 or empty host
						// instead reports -101 and reconnects.
						String[] strs = serverAddr != null ? serverAddr.split(":") : new String[0];
						int port = -1;
						if (strs.length >= 2) {
							try {
								port = Integer.parseInt(strs[1]);
							} catch (NumberFormatException e) {
								port = -1;
							}
						}
						if (port > 0 && port <= 65535 && strs[0].length() > 0) {
							String host = strs[0];
							doConnectToPush(host, port);
						}
						else {
							Log.d("TCP", "invalid push server address from gate");
							if (_callbackHandler != null) {
								Message msg = new Message();
								msg.what = MSG_ONCONNECTFAILED;
								msg.obj = new Integer(-101);
								_callbackHandler.sendMessage(msg);
							}
							reconnect();
						}
					}
					else if(getResult.getStatus()==414) {
						//无效的家
						gateConnect.disConnect();
						// An invalid family stops the chain with no retry.
						onNoFamily();
					}
					else if (getResult.getStatus()==401) {
						//无效的令牌
						gateConnect.disConnect();
						// An invalid token stops the chain and starts auto-login.
						onValidToken();
					}
					else {
						// Any other status is passed to the listener as the error code, then the
						// chain restarts after 10 s.
						if (_callbackHandler != null) {
							Message msg = new Message();
							msg.what = MSG_ONCONNECTFAILED;
							msg.obj = new Integer(getResult.getStatus());
							_callbackHandler.sendMessage(msg);
						}
						reconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while decoding or handling the reply also ends in a reconnect.
					reconnect();
				}
			}

			@Override
			public void onSended(byte[] data) {
			}

			@Override
			public void onSendFailded(byte[] data) {
				//发送失败,等待下次重连
				if (_callbackHandler != null) {
					Message msg = new Message();
					msg.what = MSG_ONCONNECTFAILED;
					msg.obj = new Integer(-101);
					_callbackHandler.sendMessage(msg);
				}
				// Closing here leads to onDisconnected, which reconnects while the status is still
				// ConnectingGate.
				gateConnect.disConnect();
			}
			
		});
		gateConnect.connect();
	}
	
	/**
	 * @brief the real message service
	 * @param host message server ip
	 * @param port message server port
	 */
	private void doConnectToPush(String host, int port) {
		Log.d("TCP", "start connect to push");
		_conStatus = FamilyConnectStatus.ConnectingTCP;
		// The old push connection is detached before closing so its callbacks cannot act on the
		// new one.
		if (messageConnect !=null) {
			messageConnect.setCallback(null);
			messageConnect.disConnect();
			
		}
		messageConnect = new TCPConnect(host, port, new TCPConnect.ITCPConnectCallback() {

			@Override
			public void onConnected() {
				//连接成功,发送login命令
				Log.d("TCP", "push connect success");
				// Logs in with the user token; the reply has a status but no ack.
				BaseRequest<java.lang.Object> login = new BaseRequest<java.lang.Object>();
				login.setAction(Action_Login);
				login.setClient("ralneza");
				login.setToken(UserLoginHelper.getInstance().getUserToken());
				String questStr = gson.toJson(login);
				Log.d("TCP", "Login on push server");
				if (messageConnect != null) {
					messageConnect.send(questStr.getBytes());
				}
			}

			@Override
			public void onConnectFailed() {
				//连接失败，等待下次重连
				if (_callbackHandler != null) {
					// Reports -102 and closes; the reconnect comes from onDisconnected.
					Message msg = new Message();
					msg.what = MSG_ONCONNECTFAILED;
					msg.obj = new Integer(-102);
					_callbackHandler.sendMessage(msg);
				}
				if (messageConnect != null) {
					messageConnect.disConnect();
				}
			}
			
			@Override
			public void onDisconnected() {
				//断开连接错误
				Log.d("TCP", "push server disconnected");
				// Every push disconnect that still has this callback attached ends in reconnect,
				// which tears everything down and retries after 10 s.
				messageConnect.setCallback(null);
				messageConnect = null;
				reconnect();
			}

			@Override
			public void onReceived(byte[] data) {
				FamilyMessageHelper.getInstance().disableConInvalidRunnable();
				// Every frame restarts the 60 s watchdog, so a push link that stays silent for a
				// minute is rebuilt.
				startKeepLive(60);
				// 接收到信息
				try {
					String json = new String(data, "UTF-8");
					Log.e("TCP", json);
					JSONObject jsonObj = new JSONObject(json);
					// Status plus ack marks a reply to a request that carried an ack: 200 confirms
					// it and marks Connected, any other status fails that ack and drops the link.
					if (jsonObj.has("status") && jsonObj.has("ack")) {
						java.lang.Object os = jsonObj.get("status");
						// Only integer status values are handled; a status of any other type is
						// ignored.
						if (os instanceof Integer) {
							int status = ((Integer)os).intValue();
							String ack = jsonObj.getString("ack");
							switch (status) {
							case 200:
								FamilyMessageHelper.getInstance().MessageSended(ack);
								_conStatus = FamilyConnectStatus.Connected;
								break;
							default:
								Log.d("TCP", "message send failed: " +status + " ack: "+ack);
								FamilyMessageHelper.getInstance().MessageSendFailed(ack);
								messageConnect.disConnect();
								break;
							}
						}
					}
					else if (jsonObj.has("status")) {
						// 命令返回
						java.lang.Object os = jsonObj.get("status");

						if (os != null && os instanceof Integer) {
							int status = ((Integer) os).intValue();
							switch (status) {
							case 200:
								Log.d("TCP", "push server login success");
								// Notifies the listener, schedules the first keepalive and flushes
								// messages queued while offline.
								onConnectSuccess();
								// run succeed
								_conStatus = FamilyConnectStatus.Connected;
								break;
							case 401:
								Log.d("TCP", "push server login failed: " +status);
								messageConnect.disConnect();
								break;
							case 414:
								Log.d("TCP", "push server login failed: " +status);
								messageConnect.disConnect();
								break;
							// Stops connecting, logs the user out and informs FamilyMessageHelper;
							// no retry follows, because stopFamilyConnect detaches the push
							// callback before closing.
							case 492:
								Log.d("TCP", "push server login failed: " +status);
								stopFamilyConnect();
								UserLoginHelper.getInstance().setLogined(false);
								UserLoginHelper.getInstance().logout(false, null, "");
								FamilyMessageHelper.getInstance().userLogined();
								break;
							default:
								Log.d("TCP", "push server login failed: " +status);
								messageConnect.disConnect();
								break;
							}
						}
					
					} else {
						//message received
						receiveMessage(data);
					}

				} catch (Exception e) {
					// Malformed JSON is logged and dropped without closing the link.
					e.printStackTrace();
				} 
			}

			@Override
			public void onSended(byte[] data) {
			}

			@Override
			public void onSendFailded(byte[] data) {
				//发送失败
				try {
					String messageStr = new String(data, "UTF-8");
					SayRequest<java.lang.Object> msg_say = gson.fromJson(messageStr, new TypeToken<SayRequest<java.lang.Object>>(){}.getType());
					// Only failed say requests are reported, by their ack; failed keepalive, login
					// or validate sends are ignored.
					if (msg_say.getAction() .equals(Action_Say)) {
						FamilyMessageHelper.getInstance().MessageSendFailed(msg_say.getack());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			
		});
		messageConnect.connect();
	}
	/**
	 * @brief UserToken无效的操作
	 */
	private void onValidToken() {
		// Stops the chain and starts auto-login; this class schedules no retry afterwards.
		needToConnect = false;
		_conStatus = FamilyConnectStatus.NoToken;
		UserLoginHelper.getInstance().autoLogin(null, this);
		if (_callbackHandler != null) {
			Message msg = new Message();
			msg.what = MSG_ONCONNECTFAILED;
			msg.obj = new Integer(401);
			_callbackHandler.sendMessage(msg);
		}		
	}
	
	/**
	 * no family error on connect family
	 */
	private void onNoFamily() {
		// Clears needToConnect, so no retry is scheduled for a missing family.
		needToConnect = false;
		_conStatus = FamilyConnectStatus.NoFamily;
		if (_callbackHandler != null) {
			Message msg = new Message();
			msg.what = MSG_ONCONNECTFAILED;
			msg.obj = new Integer(414);
			_callbackHandler.sendMessage(msg);
		}
	}
	/**
	 * @brief 断开后等待10s再重连,离线时不空转
	 */
	private void reconnect() {
		// stopFamilyConnect clears needToConnect and sets Disconnected, so the flag is set again
		// here, and because the status is no longer Waiting, reconnectAfterDelay can schedule the
		// retry.
		stopFamilyConnect();
		needToConnect = true;
		reconnectAfterDelay();
	}
	/**
	 * 10s之后进行重连操作
	 */
	private void reconnectAfterDelay() {
		// At most one retry is pending: a watchdog timeout and a push disconnect arriving together
		// schedule only one, since retryRunnable is still set for the second.
		if (_conStatus != FamilyConnectStatus.Waiting && retryRunnable==null) {
			Log.d("TCP", "will reconnect in 10s");
			_conStatus = FamilyConnectStatus.Waiting;
			retryRunnable =  new Runnable() {
				
				@Override
				public void run() {
					// Cleared before starting so a failure in the new attempt can schedule another
					// retry.
					retryRunnable = null;
					// A stop during the 10 s wait clears needToConnect, so the retry ends here.
					if (needToConnect) {
						startFamilyConnect();
					}
				}
			};
			if (_callbackHandler != null) {
				_callbackHandler.postDelayed(retryRunnable, 10*1000);
			}
		}
	}
	/**
	 * 处理连接成功消息
	 */
	private void onConnectSuccess() {
		if (_callbackHandler != null) {
			Message msg = new Message();
			msg.what = MSG_ONCONNECTSUCCESS;
			_callbackHandler.sendMessage(msg);
		}
		// The first keepalive goes out 30 s after login; later ones are reposted by the runnable
		// itself.
		_callbackHandler.postDelayed(keepAliveRunalbe, 30*1000);
		FamilyMessageHelper.getInstance().sendWaitingMessages();
	}
	/**
	 * get status of connect
	 * @return connect status
	 */
	public FamilyConnectStatus getConnectStatus() {
		return _conStatus;
	}
	/**
	 * get connected or not
	 * @return boolean to indicate the connected flag
	 */
	public boolean isConnected() {
		// Both the status and the socket must report connected; either alone returns false.
		if (_conStatus == FamilyConnectStatus.Connected) {
			if (messageConnect!= null && messageConnect.isConnected()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * send message for push server
	 * @param msg message
	 */
	public void sendMessage(SayRequest<message_info> msg) {
		String messageStr = gson.toJson(msg);
		// Needs an open push connection; messageConnect is null after a stop or disconnect, so
		// check isConnected first.
		messageConnect.send(messageStr.getBytes());
	}
	/**
	 * receive message from push service
	 * @param data from push service
	 */
	private void receiveMessage(byte[] data) {
		// One read may hold several JSON objects back to back, e.g. {"a":1}{"b":2} splits at index
		// 6 into {"a":1} and {"b":2}.
		try {
			String dataStr = new String(data, "UTF-8");
			int index = findMessageSplit(dataStr);
			while(index>-1) {
				String messageStr = dataStr.substring(0, index+1);
				if (!messageStr.trim().equals("")) {
					ChatMsgEntity message = gson.fromJson(messageStr, new TypeToken<ChatMsgEntity>(){}.getType());
					if (message != null) {
						// Each message is acknowledged with a validate request carrying its ack
						// before it is passed on.
						SayRequest<java.lang.Object> validate = new SayRequest<java.lang.Object>();
						validate.setAction(Action_Validate);
						validate.setClient("ralneza");
						validate.setToken(UserLoginHelper.getInstance().getUserToken());
						validate.setack(message.getack());
						String validate_str = gson.toJson(validate);
						messageConnect.send(validate_str.getBytes());
						FamilyMessageHelper.getInstance().receiveMessage(message);
					}
				}
				dataStr = dataStr.substring(index+1);
				index = findMessageSplit(dataStr);
			}
			// What follows the last split is the final object, or the only one when there was no
			// split.
			String messageStr = dataStr;
			if (!messageStr.trim().equals("")) {
				ChatMsgEntity message = gson.fromJson(messageStr, new TypeToken<ChatMsgEntity>(){}.getType());
				if (message != null) {
					SayRequest<java.lang.Object> validate = new SayRequest<java.lang.Object>();
					validate.setAction(Action_Validate);
					validate.setClient("ralneza");
					validate.setToken(UserLoginHelper.getInstance().getUserToken());
					validate.setack(message.getack());
					String validate_str = gson.toJson(validate);
					messageConnect.send(validate_str.getBytes());
					FamilyMessageHelper.getInstance().receiveMessage(message);
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}				
	}
	/**
	 * Start keep alive timer
	 * @param delaySec seconds of delay
	 */
	public void startKeepLive(int delaySec) {
        recLen = delaySec;
        // Each call replaces the timer, so the countdown restarts from delaySec, ticking after 1 s
        // and every second after that.
        if (timer!=null) {
	        timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new MyTimeTask(), 1000, 1000);//等待时间一秒，停顿时间一秒
	}
	/**
	 * cancel keep alive timer
	 */
	public void stopKeepLive() {
		recLen = 0;
		if (timer != null) {
			timer.cancel();
		}
	}
    private class MyTimeTask extends TimerTask {
        @Override
        public void run() {
        	// Runs on the Timer thread; with startKeepLive(60) and no further frames, recLen
        	// reaches 0 on the 60th tick and reconnect runs on that thread.
        	recLen--;
            if (recLen <= 0) {
            	if (timer != null) {
            		timer.cancel();
            	}
                reconnect();
            }
        }
    }
	/**
	 * find the end of a top-level object directly followed by another object
	 * @param str received data
	 * @return index of the closing brace, or -1
	 */
	private static int findMessageSplit(String str) {
		// Counts brace depth only outside string literals and skips escaped characters, so a brace
		// inside a value such as "}{" is not a split.
		int depth = 0;
		boolean inString = false;
		boolean escaped = false;
		// Stops one character early so charAt(i + 1) stays in range; a closing brace as the last
		// character is never a split.
		for (int i = 0; i < str.length() - 1; i++) {
			char c = str.charAt(i);
			if (inString) {
				if (escaped) {
					escaped = false;
				} else if (c == '\\') {
					escaped = true;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{') {
				depth++;
			} else if (c == '}') {
				depth--;
				// Only a top-level close followed directly by '{' splits; whitespace between
				// objects leaves the text whole, and it is then parsed as one object.
				if (depth == 0 && str.charAt(i + 1) == '{') {
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * generate the ack of message
	 * @return ack value
	 */
	private String genAck() {
		// A random UUID per request lets replies be matched by ack.
		String ret = UUID.randomUUID().toString();
		return ret;
	}
}
