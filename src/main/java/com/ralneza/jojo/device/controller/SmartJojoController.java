/*
 * Builds commands for a device reached by its IP address and sends them through one shared
 * WadBaseController, with one method per command. Every command method except setNewFavPost asks
 * WadBaseUrl for a URL built from the IP and the arguments, then passes it to
 * newStringRequestNoHeader together with a response listener and the caller's owner object.
 * setNewFavPost instead sends a parameter map through newStringPostRequest. Plain commands hand
 * the raw response text to an ICommandCallBack through genRequestListener. The alarm, status,
 * player-status and burn queries first parse the text into model objects for their own callback
 * types. A parse failure is reported as code -1003, and transport failures mostly go through
 * VolleyErrorHelper.
 */
package com.ralneza.jojo.device.controller;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.util.ICommandCallBack;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.base.VolleyErrorHelper;
import com.ralneza.jojo.base.WadBaseUrl;
import com.ralneza.jojo.device.helper.IDeviceAlarmGetCallBack;
import com.ralneza.jojo.device.helper.IGetToyStatusCallBack;
import com.ralneza.jojo.device.model.DeviceAlarmModel;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.device.model.DevicePlayStatus;
import com.ralneza.jojo.device.model.smartdevice.NetworkItem;
import com.ralneza.jojo.device.model.smartdevice.PlayStatusItem;
import com.ralneza.jojo.device.model.smartdevice.StoryItem;
import com.ralneza.jojo.device.model.smartdevice.UpdateBurnStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class SmartJojoController {
	/**
	 * The single path to the network for this class: every request and every cancel is delegated
	 * to this object, and its gson instance parses the typed replies.
	 */
	private WadBaseController controller;

	public SmartJojoController(Context context) {
		controller = WadBaseController.getInstance(context);
	}

	/**
	 * The time string goes into the URL unchanged. Any formatting the device needs must already be
	 * applied by the caller.
	 */
	public void timeSync(String deviceIP, String time,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.timeSync(deviceIP, time),
				genRequestListener(listener), owner);

	}

	/**
	 * 闹钟设置的数值是本地时间的，因此要转成GMT的时间
	 * 
	 * @param deviceIP
	 * @param clockNo
	 * @param time
	 * @param mode
	 * @param listener
	 * @param owner
	 */
	public void setAlarmClock(String deviceIP, int clockNo, String time,
			Map<Integer, String> mode, ICommandCallBack listener, Object owner) {
		// Expects "H:MM" or "HH:MM" with numeric parts. Input with no colon fails at the index,
		// and non-digits throw NumberFormatException before any request is sent.
		String[] time_str = time.split(":");
		String alarm_hour = time_str[0];// 小时
		String alarm_minute = time_str[1];// 分钟
		String hour = new DecimalFormat("00").format(Integer
				.valueOf(alarm_hour));
		// Going through the two-digit format and back yields the same integer, so temp_hour_normal
		// is simply the entered hour.
		int temp_hour_normal = Integer.valueOf(hour);
		// Adding 24 before the modulo keeps the result in 0..23 for early hours. For example, 7:30
		// gives (7 + 16) % 24 = 23, so s becomes "233000", while 9:05 gives 1 and s becomes
		// "010500".
		int temp_hour = (temp_hour_normal + 24 - 8) % 24;// 闹钟用GMT时间, 不然小于0小时,还是当天
		String hour_2 = new DecimalFormat("00").format(temp_hour);
		String minute = new DecimalFormat("00").format(Integer
				.valueOf(alarm_minute));
		String s = hour_2 + minute + "00";
		String str = "";
		// The same minus-eight test decides whether the shifted time falls on the previous day,
		// which chooses how the seven day flags are rotated. For 7:30 the keys are read in order
		// 0..6; for 9:05 key 6 moves to the front, then 0..5 follow.
		if ((temp_hour_normal - 8) < 0) {
			// 如果是小于0小时，则顺序shi从周日到周六
			str += mode.get(0);
			str += mode.get(1);
			str += mode.get(2);
			str += mode.get(3);
			str += mode.get(4);
			str += mode.get(5);
			str += mode.get(6);
		} else {
			// 大于或者等于0小时，则顺序是从周六到周五
			str += mode.get(6);
			str += mode.get(0);
			str += mode.get(1);
			str += mode.get(2);
			str += mode.get(3);
			str += mode.get(4);
			str += mode.get(5);
		}

		int clockcontrol;
		// Control code 1 is sent only when all seven flags are exactly "0", and 2 for any other
		// pattern. For example, entries "1000001" produce 2.
		if (str.equals("0000000")) {
			clockcontrol = 1;
		} else {
			clockcontrol = 2;
		}
		// The trailing 5 is fixed for every alarm set from here and from enableOrDisableAlarm.
		controller.newStringRequestNoHeader(WadBaseUrl.setAlarmClock(deviceIP,
				clockNo, clockcontrol, s, str, 5), genRequestListener(listener),
				owner);
	}

	/**
	 * Unlike setAlarmClock, no hour shift, day rotation or control-code choice happens here. The
	 * caller must pass time, mode and clockcontrol already in the device's form, for example
	 * values previously read back with getAlarmClock.
	 */
	public void enableOrDisableAlarm(String deviceIP, int clockNo,
			int clockcontrol, String time, String mode,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(WadBaseUrl.setAlarmClock(deviceIP,
				clockNo, clockcontrol, time, mode, 5),
				genRequestListener(listener), owner);
	}

	/**
	 * 获取指定闹钟信息
	 * 
	 * @param deviceIP
	 * @param clockNo
	 * @param listener
	 * @param owner
	 */
	public void getAlarmClock(String deviceIP, int clockNo,
			final IDeviceAlarmGetCallBack listener, Object owner) {
		// Uses its own listener because the reply is turned into a DeviceAlarmModel rather than
		// passed on as text.
		controller.newStringRequestNoHeader(
				WadBaseUrl.getAlarmClock(deviceIP, clockNo),
				new IRequestListener() {

					@Override
					public void onSuccess(String content) {
						// The try also covers listener.onSuccess, so an exception thrown by the
						// callback itself is reported back to the same listener as
						// onFailure(-1003).
						try {
							DeviceAlarmModel alarm = new DeviceAlarmModel(
									content);
							if (listener != null) {
								listener.onSuccess(alarm);
							}
						} catch (Exception e) {

							e.printStackTrace();
							if (listener != null) {
								listener.onFailure(-1003);
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
						if (listener != null) {
							// A transport error is converted to a numeric code by
							// VolleyErrorHelper, so callers see one int-based failure channel for
							// both kinds of error.
							listener.onFailure(VolleyErrorHelper
									.getErrorCode(t));
						}
					}
				}, owner);
	}

	public void setAlarmMusic(String deviceIP, int clockNo, String url,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(WadBaseUrl.setAlarmMusic(deviceIP,
				clockNo, url), genRequestListener(listener), owner);
	}

	public void getAlarmDownloadStatus(String deviceIP,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getAlarmDownloadStatus(deviceIP),
				genRequestListener(listener), owner);
	}

	public void setAlarmMusicDefault(String deviceIP, int clockNo,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.setAlarmMusicDefault(deviceIP, clockNo),
				genRequestListener(listener), owner);
	}

	public void enPowerClock(String deviceIP, int ctr, int mode,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.enPowerClock(deviceIP, ctr, mode),
				genRequestListener(listener), owner);

	}

	public void setPowerClock(String deviceIP, String time,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.setPowerClock(deviceIP, time),
				genRequestListener(listener), owner);
	}

	public void getPowerClock(String deviceIP, ICommandCallBack listener,
			Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getPowerClock(deviceIP), genRequestListener(listener), owner);

	}

	public void setWorkTime(String deviceIP, String time,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.setWorkTime(deviceIP, time),
				genRequestListener(listener), owner);
	}

	public void getWorkLeftTime(String deviceIP, ICommandCallBack listener,
			Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getWorkLeftTime(deviceIP),
				genRequestListener(listener), owner);
	}

	public void getWorkTime(String deviceIP, ICommandCallBack listener,
			Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getWorkTime(deviceIP), genRequestListener(listener), owner);
	}

	/**
	 * Only InfoValue is URL-encoded, as UTF-8; InfoName and the IP go into the URL as given. The
	 * catch only rethrows, so the declared exception is the sole way an encoding problem reaches
	 * the caller.
	 */
	public void setCustomInfo(String deviceIP, String InfoName,
			String InfoValue, ICommandCallBack listener, Object owner)
			throws UnsupportedEncodingException {
		try {
			String s = URLEncoder.encode(InfoValue, "utf-8");
			controller.newStringRequestNoHeader(
					WadBaseUrl.setCustomInfo(deviceIP, InfoName, s),
					genRequestListener(listener), owner);
		} catch (UnsupportedEncodingException e1) {
			throw e1;
		}
	}

	public void getCustomInfo(String deviceIP, String InfoName,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getCustomInfo(deviceIP, InfoName),
				genRequestListener(listener), owner);
	}

	/**
	 * Here the SSID is passed to WadBaseUrl without the URL encoding that setCustomInfo applies to
	 * its value.
	 */
	public void setSSID(String deviceIP, String ssid,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.setSSID(deviceIP, ssid), genRequestListener(listener), owner);

	}

	public void setNetwork(String deviceIP, int mode, String password,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(WadBaseUrl.setNetwork(deviceIP,
				mode, password), genRequestListener(listener), owner);

	}

	public void setSSIDNetwork(String Device_IP, String ssid, String password,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.setSSIDNetwork(Device_IP, ssid, password),
				genRequestListener(listener), owner);
	}

	public void PowerOff(String deviceIP, ICommandCallBack listener,
			Object owner) {
		controller.newStringRequestNoHeader(WadBaseUrl.PowerOff(deviceIP),
				genRequestListener(listener), owner);
	}

	public void reboot(String deviceIP, ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(WadBaseUrl.reboot(deviceIP),
				genRequestListener(listener), owner);

	}

	public void restoreToDefault(String deviceIP, ICommandCallBack listener,
			Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.restoreToDefault(deviceIP), genRequestListener(listener), owner);
	}

	/**
	 * 检测是否需要升级
	 * 
	 * @param deviceIP
	 * @param listener
	 * @param owner
	 */
	public void getMvRemoteUpdateStartCheck(String deviceIP,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getMvRemoteUpdateStartCheck(deviceIP),
				genRequestListener(listener), owner);
	}

	/**
	 * 获取升级进度
	 * 
	 * @param deviceIP
	 * @param listener
	 * @param owner
	 */
	public void getMvRemoteUpdateStatus(String deviceIP,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getMvRemoteUpdateStatus(deviceIP),
				genRequestListener(listener), owner);
	}

	// 获取启动升级
	public void getMvRemoteUpdateStart(String deviceIP,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getMvRemoteUpdateStart(deviceIP),
				genRequestListener(listener), owner);
	}

	// 升级状态 2
	public void getMvRemoteUpdateStatus_2(String deviceIP,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getMvRemoteUpdateStatus_2(deviceIP),
				genRequestListener(listener), owner);
	}

	// 写镜像
	public void getMvRemoteUpdateWriteImage(String deviceIP,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getMvRemoteUpdateWriteImage(deviceIP),
				genRequestListener(listener), owner);
	}

	// 写镜像状况
	public void getMvRemoteUpdateBurnStatus(String deviceIP,
			final IUpdateBurnCallBack listener, Object owner) {
		// The reply is parsed with Gson into UpdateBurnStatus. Unlike most queries here, a
		// transport error is also reported as -1003 instead of a VolleyErrorHelper code, so
		// callers cannot tell the two causes apart.
		controller.newStringRequestNoHeader(
				WadBaseUrl.getMvRemoteUpdateBurnStatus(deviceIP),
				new IRequestListener() {

					@Override
					public void onSuccess(String content) {
						try {
							UpdateBurnStatus data = controller.gson
									.fromJson(
											content,
											new TypeToken<UpdateBurnStatus>() {
											}.getType());
							if (listener != null) {
								listener.onSuccess(data);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onFailure(-1003);
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
						if (listener != null) {
							listener.onFailure(-1003);
						}
					}
				}, owner);
	}

	// 写镜像进度
	public void getMvRomBurnPrecent(String deviceIP,
			final IUpdateBurnCallBack listener, Object owner) {
		// Shares both the UpdateBurnStatus parsing and the -1003-for-everything failure rule with
		// getMvRemoteUpdateBurnStatus, so one IUpdateBurnCallBack can serve both calls.
		controller.newStringRequestNoHeader(
				WadBaseUrl.getMvRomBurnPrecent(deviceIP),
				new IRequestListener() {

					@Override
					public void onSuccess(String content) {
						try {
							UpdateBurnStatus data = controller.gson
									.fromJson(
											content,
											new TypeToken<UpdateBurnStatus>() {
											}.getType());
							if (listener != null) {
								listener.onSuccess(data);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onFailure(-1003);
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
						if (listener != null) {
							listener.onFailure(-1003);
						}
					}
				}, owner);
	}

	// 写Jffs2镜像
	public void getMvRemoteUpdateWriteJffs2Image(String deviceIP,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getMvRemoteUpdateWriteJffs2Image(deviceIP),
				genRequestListener(listener), owner);
	}

	public void pkill(String deviceIP, ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(WadBaseUrl.pkill(deviceIP),
				genRequestListener(listener), owner);
	}

	public void setPowerManage(String deviceIP, int mode,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.setPowerManage(deviceIP, mode),
				genRequestListener(listener), owner);
	}

	public void getPowerManage(String deviceIP, ICommandCallBack listener,
			Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getPowerManage(deviceIP), genRequestListener(listener), owner);
	}

	public void setPowerWifiDown(String deviceIP, ICommandCallBack listener,
			Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.setPowerWifiDown(deviceIP), genRequestListener(listener), owner);
	}

	public void familyFastCheck(String deviceIP, ICommandCallBack listener,
			Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.familyFastCheck(deviceIP),
				genRequestListener(listener), owner);
	}

	/**
	 * 设置检测时间（秒）
	 * 
	 * @param deviceIP
	 * @param second
	 * @param listener
	 * @param owner
	 */
	public void setCheckTime(String deviceIP, int second,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.setCheckTime(deviceIP, second),
				genRequestListener(listener), owner);
	}

	public void getCheckTime(String deviceIP, ICommandCallBack listener,
			Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getCheckTime(deviceIP), genRequestListener(listener), owner);
	}

	/**
	 * 获取童锁状态
	 * 
	 * @param deviceIP
	 * @param listener
	 * @param owner
	 */
	public void getChildLock(String deviceIP, ICommandCallBack listener,
			Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getChildLock(deviceIP), genRequestListener(listener), owner);
	}

	/**
	 * 设置童锁
	 * 
	 * @param deviceIP
	 * @param mode
	 * @param listener
	 * @param owner
	 */
	public void setChildLock(String deviceIP, int mode,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.setChildLock(deviceIP, mode),
				genRequestListener(listener), owner);
	}

	public void playerModeCmd(String deviceIP, String mode,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.playerModeCmd(deviceIP, mode),
				genRequestListener(listener), owner);
	}

	// 调高音量
	public void volumeUp(String deviceIP, int values,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.volumeUp(deviceIP, values),
				genRequestListener(listener), owner);
	}

	public void volumeValue(String deviceIP, int values,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.volumeValue(deviceIP, values),
				genRequestListener(listener), owner);
	}

	public void volumeDown(String deviceIP, int values,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.volumeDown(deviceIP, values),
				genRequestListener(listener), owner);
	}

	public void pause(String deviceIP, ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(WadBaseUrl.Pause(deviceIP),
				genRequestListener(listener), owner);
	}

	public void resume(String deviceIP, ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(WadBaseUrl.Resume(deviceIP),
				genRequestListener(listener), owner);
	}

	public void seekTo(String deviceIP, int position,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.seekTo(deviceIP, position),
				genRequestListener(listener), owner);
	}

	public void previous(String deviceIP, ICommandCallBack listener,
			Object owner) {
		controller.newStringRequestNoHeader(WadBaseUrl.PlayPrev(deviceIP),
				genRequestListener(listener), owner);
	}

	public void next(String deviceIP, ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(WadBaseUrl.PlayNext(deviceIP),
				genRequestListener(listener), owner);
	}

	public void jumpTo(String deviceIP, int value,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.jumpTo(deviceIP, value),
				genRequestListener(listener), owner);
	}

	// 获取播放列表
	public void getPlayList(String deviceIP, String url,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getPlaylist(deviceIP, url),
				genRequestListener(listener), owner);
	}

	public void setPlayList(String deviceIP, int index, String url,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.SetPlaylist(deviceIP, index, url),
				genRequestListener(listener), owner);
	}

	// 添加到洗脑循环
	public void addFavorate(String deviceIP, String url,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.addFavorate(deviceIP, url),
				genRequestListener(listener), owner);
	}

	// 新的添加到洗脑循环
	public void setNewFavPost(String deviceIP, String json,
			ICommandCallBack listener, Object owner) {
		// Both the command name and the JSON payload travel as entries in the parameter map rather
		// than in the URL, and the target is just the device's base URI.
		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "setNewFavPost");
		params.put("json", json);
		controller.newStringPostRequest(WadBaseUrl.DeviceUri(deviceIP),
				genRequestListener(listener), params, owner);
	}

	// 获取洗脑循环列表
	public void getFavorates(String deviceIP, String url,
			ICommandCallBack listener, Object owner) {

		controller.newStringRequestNoHeader(
				WadBaseUrl.getFavorates(deviceIP, url),
				genRequestListener(listener), owner);
	}

	// 播放洗脑循环
	public void playFavList(String deviceIP, int index,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.playFavList(deviceIP, index),
				genRequestListener(listener), owner);
	}

	// 删除洗脑循环
	public void delFavorate(String deviceIP, int controlFlag,
			StoryItem storyItem, ICommandCallBack listener, Object owner) {
		String url;
		// An absolute http or https address is sent as stored. Otherwise a file name is built from
		// the story ID; for example, ID 42 gives "Fav42.mp3". A null storyItem throws before any
		// request is made.
		if (storyItem.getStoryUrl() != null
				&& storyItem.getStoryUrl().startsWith("http")) {
			url = storyItem.getStoryUrl();
		} else {
			url = "Fav" + storyItem.getStoryID() + ".mp3";
		}
		controller.newStringRequestNoHeader(
				WadBaseUrl.delFavorate(deviceIP, url, controlFlag),
				genRequestListener(listener), owner);
	}

	// 获取录音列表
	public void getRecordList(String deviceIP, String url,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getRecordList(deviceIP, url),
				genRequestListener(listener), owner);

	}

	// 播放录音列表
	public void playRecordList(String deviceIP, int index,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.playRecordList(deviceIP, index),
				genRequestListener(listener), owner);

	}

	// 获取指定序号录音内容的URL
	public void getRecord(String deviceIP, int index, String url,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.getRecord(deviceIP, index, url),
				genRequestListener(listener), owner);
	}

	// 删除录音
	public void delRecord(String deviceIP, int index,
			ICommandCallBack listener, Object owner) {
		controller.newStringRequestNoHeader(
				WadBaseUrl.delRecord(deviceIP, index),
				genRequestListener(listener), owner);
	}

	// 获取deviceBaseInfo
	public void getStatus(String deviceIP, final IGetToyStatusCallBack listener,
			Object owner) {
		// The reply is parsed as a NetworkItem and converted to DeviceBaseInfo, so callers never
		// see the wire format.
		controller.newStringRequestNoHeader(WadBaseUrl.GetStatusUri(deviceIP),
				new IRequestListener() {

					@Override
					public void onSuccess(String content) {
						// An empty body is treated as a failure with -1003 rather than being
						// handed to Gson.
						if (content.equals("")) {
							if (listener != null) {
								listener.onFailure(-1003);
							}
						} else {
							try {
								// The parse, the conversion and the success callback share one
								// try, so an exception from any of the three ends in
								// onFailure(-1003) after the stack trace is printed.
								NetworkItem data = controller.gson
										.fromJson(
												content,
												new TypeToken<NetworkItem>() {
												}.getType());
								DeviceBaseInfo info = data.toDeviceBaseInfo();
								listener.onSuccess(info);
							} catch (Exception e) {
								e.printStackTrace();
								if (listener != null) {
									listener.onFailure(-1003);
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
						if (listener != null) {
							listener.onFailure(VolleyErrorHelper
									.getErrorCode(t));
						}
					}
				}, owner);
	}

	public void getPlayerStatus(String deviceIP,
			final IGetPlayerStatusCallBack listener, Object owner) {
		// Follows the same empty-body and parse rules as getStatus, but the reply becomes a
		// PlayStatusItem and then a DevicePlayStatus.
		controller.newStringRequestNoHeader(
				WadBaseUrl.GetPlayerStatus(deviceIP), new IRequestListener() {

					@Override
					public void onSuccess(String content) {
						if (content.equals("")) {
							if (listener != null) {
								listener.onFailure(-1003);
							}
						} else {
							// Every non-empty player-status reply is written to the log before it
							// is parsed.
							Log.i(content + "============play content ");
							try {
								// Parsing happens only when a listener exists, so with no listener
								// the reply is logged and then dropped. A parse error here is not
								// printed; it only becomes -1003.
								if (listener != null) {
									PlayStatusItem data = controller.gson
											.fromJson(
													content,
													new TypeToken<PlayStatusItem>() {
													}.getType());
									listener.onSuccess(data
											.toDevicePlayStatus());
								}
							} catch (Exception e) {
								if (listener != null) {
									listener.onFailure(-1003);
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {
						if (listener != null) {
							listener.onFailure(VolleyErrorHelper
									.getErrorCode(t));
						}
					}
				}, owner);
	}

	/**
	 * Shared adapter for every text-only command: a non-null callback receives the reply string
	 * untouched, and a null callback makes the request fire-and-forget.
	 */
	private IRequestListener genRequestListener(final ICommandCallBack listener) {
		return new IRequestListener() {

			@Override
			public void onSuccess(String content) {
				// Nothing in this block parses the text, so the catch only sees exceptions thrown
				// by the callback's own onSuccess, which are then turned into onFailure(-1003).
				try {
					if (listener != null) {
						listener.onSuccess(content);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(t));
				}
			}
		};
	}

	/**
	 * Hands the tag straight to the controller's cancelRequest. Each request above is issued with
	 * the caller's owner object, so that object is the natural tag to pass here.
	 */
	public void cancleByTag(Object tag) {
		controller.cancelRequest(tag);
	}

	/**
	 * Callback for both firmware-burn queries. onFailure receives -1003 for any failure, while
	 * onSuccess receives the Gson-parsed status.
	 */
	public interface IUpdateBurnCallBack {
		void onFailure(int errorCode);

		void onSuccess(UpdateBurnStatus status);
	}

	/**
	 * Callback for getPlayerStatus. onFailure receives -1003 for an empty or unparseable reply, or
	 * a VolleyErrorHelper code for a transport error.
	 */
	public interface IGetPlayerStatusCallBack {
		void onFailure(int errorCode);

		void onSuccess(DevicePlayStatus status);
	}
}
