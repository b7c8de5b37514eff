/*
 * Sends commands to one networked toy device and reports each reply back through the device
 * object. Most methods build a numeric command code and an optional parameter map, wrap them in a
 * RequestBaseMode, and serialise it with the shared controller's Gson. The resulting JSON is
 * embedded in an action URL built from the device IP and sent as a header-less request. Player and
 * channel commands are nested: an inner RequestDescription is turned into a JSON string, carried
 * in a RequestPTDescript and sent under outer code 500. Story lists are written as JSON files that
 * a local HTTP server serves, and only the served URL goes into the command. Replies to device
 * commands pass through genRequestListener, which tracks consecutive failures, moves the device
 * between connected, broken and dead states, and forwards the reply to DeviceMessage.
 */
package com.ralneza.jojo.device.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.NetWorkTypeUtil;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.base.VolleyErrorHelper;
import com.ralneza.jojo.base.WadBaseUrl;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.HttpServerHelper;
import com.ralneza.jojo.device.helper.IDeviceStatsuListener;
import com.ralneza.jojo.device.helper.IUpdateInfoCommandCallBack;
import com.ralneza.jojo.device.model.wifidevice.DeviceMessage;
import com.ralneza.jojo.device.model.wifidevice.JojoOSStoryItem;
import com.ralneza.jojo.device.model.wifidevice.JojoOSStoryList;
import com.ralneza.jojo.device.model.wifidevice.JojoOSUpdateInfo;
import com.ralneza.jojo.device.model.wifidevice.RequestBaseMode;
import com.ralneza.jojo.device.model.wifidevice.RequestDescription;
import com.ralneza.jojo.device.model.wifidevice.RequestPTDescript;
import com.ralneza.jojo.family.model.BaseResult;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance drives one device at one IP; every request goes through the WadBaseController
 * obtained in the constructor and is serialised with that controller's gson.
 */
public class WiFiJojoController_ implements IWiFiJojoController {

	/**
	 * Issues every HTTP request and supplies the gson that serialises both outer and inner
	 * payloads.
	 */
	private WadBaseController controller;
	/**
	 * Host part handed to WadBaseUrl.getJojoOsActionUrl for every device command; getNewRomInfo
	 * does not use it.
	 */
	private String deviceIP;
	/**
	 * Passed along with each device request, used as the lock in the reply listeners, and updated
	 * there with online flag, toy status and listener callbacks.
	 */
	private WiFiJojoDevice device;
	/**
	 * Selectors for getStoryListUrl; they are only compared in its two switches to choose the file
	 * path and the served URL.
	 */
	private static final int SetPlayList = 1;
	private static final int AddFavList = 2;
	private static final int DelFavList = 3;

	/**
	 * Stores the target and sends nothing; the first request only goes out when a command method
	 * is called.
	 */
	public WiFiJojoController_(Context context, WiFiJojoDevice device,
			String deviceIP) {
		controller = WadBaseController.getInstance(context);
		this.device = device;
		this.deviceIP = deviceIP;

	}

	@Override
	public void timeSync(String time) {
		// Outer code 604 carries the SyncTime string exactly as given, with no reformatting.
		Map<String, String> map = new HashMap<String, String>();
		map.put("SyncTime", time);
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(604, map));

		// The payload JSON travels inside the action URL; the same code 604 is given to the
		// listener, which hands it to DeviceMessage together with the reply.
		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(604, false), device);

	}

	@Override
	public void setAlarmClock(int AlarmNum, String TimeValue, String Day) {
		// Outer code 600 with Operation fixed at 1, so this call always sets the alarm in the
		// enabled state.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("AlarmNum", AlarmNum);
		map.put("Operation", 1);// 1为打开
		// A Day mask of exactly "0000000" gives TrigMode 0; any other string, e.g. "0100000",
		// gives 1. Day must not be null, or equals throws before anything is sent.
		int TrigMode = 0;
		if (!Day.equals("0000000")) {
			TrigMode = 1;
		}
		map.put("TrigMode", TrigMode);

		// TimeValue must split on ':' into at least two parts; "7" alone throws
		// ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException from
		// Integer.valueOf.
		String[] time_str = TimeValue.split(":");

		String alarm_hour = time_str[0];
		String alarm_minute = time_str[1];
		// Pads each part to two digits and appends zero seconds: "7:5" becomes "07" and "05", then
		// "070500" in HHMMSS form.
		DecimalFormat format = new DecimalFormat("00");
		String hour = format.format(Integer.valueOf(alarm_hour));
		String minute = format.format(Integer.valueOf(alarm_minute));
		String time = hour + minute + "00";

		map.put("TimeValue", time);

		map.put("Day", Day);
		// RingUrl is sent as an empty string here; setAlarmMusic sets the ring separately.
		map.put("RingUrl", "");

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(600, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(600, false), device);

	}

	/**
	 * Same code 600 as setAlarmClock, but the caller chooses Operation and TimeValue is sent
	 * untouched, so it must already be in the device's form such as "070500".
	 */
	@Override
	public void enableOrDisableAlarmClock(int AlarmNum, int operation,
			String TimeValue, String Day) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("AlarmNum", AlarmNum);
		map.put("Operation", operation);// 1为打开
		int TrigMode = 0;
		// Same day-mask rule as setAlarmClock: only "0000000" keeps TrigMode at 0.
		if (!Day.equals("0000000")) {
			TrigMode = 1;
		}
		map.put("TrigMode", TrigMode);

		map.put("TimeValue", TimeValue);
		map.put("Day", Day);
		map.put("RingUrl", "");

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(600, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(6000, false), device);

	}

	@Override
	public void getAlarmClock(int AlarmNum) {
		// Outer code 601 asks for one alarm's settings by number.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("AlarmNum", AlarmNum);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(601, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(601, false), device);

	}

	@Override
	public void setAlarmMusic(int AlarmNum, String url) {
		// Outer code 605 assigns a ring URL to one alarm.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("AlarmNum", AlarmNum);
		map.put("RingUrl", url);
		Log.e("Alarm", "set alarm url " + url);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(605, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(605, false), device);

	}

	@Override
	public void getAlarmDownloadStatus(int AlarmNum) {
		// Outer code 607 queries the download state of one alarm's ring.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("AlarmNum", AlarmNum);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(607, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(607, false),
				device);

	}

	@Override
	public void setAlarmMusicDefault(int AlarmNum) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("AlarmNum", AlarmNum);
		// Reuses code 605 with a null RingUrl; whether the key appears in the JSON depends on how
		// controller.gson treats null values.
		map.put("RingUrl", null);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(605, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(6005, false), device);

	}

	@Override
	public void cancelAlarmClock(int AlarmNum) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Outer code 602 with only the alarm number.
		map.put("AlarmNum", AlarmNum);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(602, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(602, false), device);

	}

	@Override
	public void stopAlarmClock(int AlarmNum) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Outer code 603 with only the alarm number.
		map.put("AlarmNum", AlarmNum);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(603, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(603, false), device);

	}

	@Override
	public void getStatus() {
		// Outer code 200 with no parameters; this is separate from inner code 200 that
		// notifySetChannel sends inside a 500 wrapper.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(200));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(200, false), device);

	}

	/**
	 * 开电源定时
	 */
	@Override
	public void enPowerClock(int ctr, String time) {
		// Outer code 225 with the caller's on/off value and time; setPowerClock uses the same code
		// with value fixed at 1.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("value", ctr);
		map.put("time", time);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(225, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(2225, false),
				device);
	}

	/**
	 * 设置开电源定时
	 */
	@Override
	public void setPowerClock(String time) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Always enables the power timer; to send another value use enPowerClock.
		map.put("value", 1);
		map.put("time", time);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(225, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(225, false), device);

	}

	/**
	 * 获取开电源定时及时间
	 */
	@Override
	public void getPowerClock() {
		// Outer code 226 with no parameters.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(226));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(226, false), device);

	}

	/**
	 * 设置工作时间
	 */
	@Override
	public void setWorkTime(int time) {
		// A non-zero time is multiplied by 60 before sending, e.g. 45 becomes 2700; 0 is sent as
		// 0.
		Map<String, Integer> map = new HashMap<String, Integer>();
		if (time == 0) {
			map.put("value", 0);
		} else {
			map.put("value", 60 * time);
		}

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(230, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(230, false), device);

	}

	/**
	 * 获取工作剩余时间
	 */
	@Override
	public void getWorkLeftTime() {
		// Outer code 224 with no parameters.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(224));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(224, false), device);

	}

	/**
	 * 获取工作时间设置
	 */
	@Override
	public void getWorkTime() {
		// Outer code 231 with no parameters.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(231));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(231, false), device);

	}

	/**
	 * 设置设备昵称
	 */
	@Override
	public void setNickName(String InfoValue) throws UnsupportedEncodingException {
		// Outer code 220; the name string goes into the JSON as given.
		Map<String, String> map = new HashMap<String, String>();
		map.put("value", InfoValue);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(220, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(220, false), device);

	}

	/**
	 * 获取昵称
	 */
	@Override
	public void getNickName() {
		// Outer code 221 with no parameters.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(221));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(221, false), device);

	}

	public void setSSID(String ssid) {
		// Outer code 203 with the network name under key "ssid".
		Map<String, String> map = new HashMap<String, String>();
		map.put("ssid", ssid);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(203, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(203, false), device);
	}

	public void setNetwork(int mode, String password) {
		// Outer code 204 with the password under key "pwd".
		Map<String, String> map = new HashMap<String, String>();
		map.put("pwd", password);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(204, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(204, false), device);
	}

	public void setSSIDNetwork(String ssid, String password) {
	}

	@Override
	public void PowerOff() {

		// Outer code 202 with value 0.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("value", 0);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(202, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(202, false), device);

	}

	@Override
	public void reboot() {

		// Outer code 201 with no parameters.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(201));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(201, false), device);

	}

	@Override
	public void restoreToDefault() {

		// Outer code 205 with no parameters.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(205));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(205, false), device);

	}

	public void getMvRemoteUpdateStartCheck() {

	}

	public void getMvRemoteUpdateStatus() {

	}

	public void getMvRemoteUpdateStart() {

	}

	public void getMvRemoteUpdateStatus_2() {

	}

	@Override
	public void setPowerManage(int mode) {

		// Outer code 210 with the caller's mode; inner code 210 in addFavorateList is a different
		// command, because it travels inside the 500 wrapper.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("value", mode);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(210, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(210, false), device);

	}

	@Override
	public void getPowerManage() {

		// Outer code 211, distinct from inner code 211 used by deleteFavorateList.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(211));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(211, false), device);

	}

	public void setPowerWifiDown() {

		// Outer code 304 with no parameters.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(304));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(304, false), device);

	}

	/**
	 * 座位验证间隔设置
	 */
	@Override
	public void setCheckTime(int second) {
		// Outer code 222 with the interval in seconds, passed through unscaled.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("value", second);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(222, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(222, false),
				device);

	}

	/**
	 * 获取座位验证间隔设置
	 */
	@Override
	public void getCheckTime() {
		// Outer code 223 with no parameters.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(223));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(223, false),
				device);

	}

	/**
	 * 获取童锁状态
	 */
	@Override
	public void getChildLock() {
		// Outer code 213 with no parameters.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(213));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(213, false), device);

	}

	/**
	 * 设置童锁
	 */
	@Override
	public void setChildLock(int mode) {
		// Outer code 212 with the caller's mode value.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("value", mode);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(212, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(212, false), device);

	}

	@Override
	public void getLight() {
		// Outer code 233 with no parameters.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(233));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(233, false), device);

	}

	@Override
	public void setLight(int mode) {
		// Outer code 234 with the caller's mode value.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("value", mode);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(234, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(234, false), device);

	}

	@Override
	public void playerModeCmd(int mode) {
		// The inner description (code 110) is serialised to a JSON string first and carried as a
		// string in RequestPTDescript, so the outer 500 payload holds JSON inside JSON; isPT true
		// and inner code 110 go to the listener.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("PlayerMode", mode);

		RequestDescription submodel = new RequestDescription(110, map);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(110, true), device);

	}

	@Override
	public void volumeUp(int values) {
		// Outer code 214 with no parameters.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(214));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(214, false), device);

	}

	@Override
	public void volumeValue(int values) {

		// Outer code 216 sets an absolute level under "value".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("value", values);

		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(216, map));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(216, false), device);

	}

	@Override
	public void volumeDown(int values) {
		// Outer code 215 with no parameters.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(215));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(215, false), device);

	}

	@Override
	public void getPlayerStatus() {
		Log.e("PlayStatus", " get play status 22222222222222");
		// Inner code 109 with no parameters, wrapped under outer code 500.
		RequestDescription submodel = new RequestDescription(
				109);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(109, true), device);

	}

	@Override
	public void pause() {

		// Inner code 102 with no parameters.
		RequestDescription submodel = new RequestDescription(102);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(102, true), device);

	}

	@Override
	public void resume() {

		// Inner code 103 with no parameters.
		RequestDescription submodel = new RequestDescription(103);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(103, true), device);

	}

	@Override
	public void seekTo(int position) {
		// Inner code 113 with the target under "Position", passed through unscaled.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Position", position);

		RequestDescription submodel = new RequestDescription(113, map);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(113, true), device);

	}

	@Override
	public void previous() {

		// Inner code 104 with no parameters.
		RequestDescription submodel = new RequestDescription(
				104);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(104, true), device);

	}

	@Override
	public void next() {

		// Inner code 105 with no parameters.
		RequestDescription submodel = new RequestDescription(105);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(105, true), device);

	}

	@Override
	public void jumpTo(int value) {

		// Inner code 118 with the list index under "index".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("index", value);

		RequestDescription submodel = new RequestDescription(118, map);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(118, true), device);
	}

	@Override
	public void getPlayList() {

		// If the local server has no play-list URL (null or empty), it is restarted and the URL
		// read again; the second value is used even if it is still empty.
		String url = HttpServerHelper.getInstance().getUrl_getPlayList();
		if (url == null || url.equals("")) {
			HttpServerHelper.getInstance().stopHttpServer();
			HttpServerHelper.getInstance().startHttpServer();
			url = HttpServerHelper.getInstance().getUrl_getPlayList();
		}
		Map<String, String> params = new HashMap<String, String>();
		// The device receives the local server's URL under "uri" rather than the list itself.
		params.put("uri", url);
		RequestDescription submodel = new RequestDescription(112,
				params);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(112, true), device);
	}

	@Override
	public void setPlayList(List<JojoOSStoryItem> storyList, int index) {

		try {

			// getStoryListUrl returns null for a null or empty list or on any exception; the
			// command is sent only when Utils.isEmpty(url) is false.
			String url = getStoryListUrl(SetPlayList, storyList);
			if (!Utils.isEmpty(url)) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("uri_list", url);
				// index travels beside the file URL, in the same inner code 101 payload.
				params.put("index", index);
				RequestDescription submodel = new RequestDescription(
						101, params);
				RequestPTDescript ptmodel = new RequestPTDescript(
						controller.gson.toJson(submodel));
				RequestBaseMode requestEntity = new RequestBaseMode(
						new RequestDescription(500, ptmodel));
				controller
						.newStringRequestNoHeader(
								WadBaseUrl.getJojoOsActionUrl(deviceIP,
										requestEntity
												.getDataString(controller.gson)),
								genRequestListener(101, true),
								device);
			}

		} catch (Exception e) {
			// Any exception while building or sending is printed and swallowed, so the caller gets
			// no signal that nothing was sent.
			e.printStackTrace();
		}
	}

	/**
	 * Writes the list as JSON to the file chosen by type, restarts the local HTTP server, and
	 * returns the URL it now serves for that file.
	 */
	private String getStoryListUrl(int type, List<JojoOSStoryItem> storyList) {

		try {
			String url = null;
			// A null or empty list skips all work and the method returns the initial null.
			if (storyList != null && storyList.size() > 0) {
				JojoOSStoryList _storyList = new JojoOSStoryList();
				_storyList.setStorySimples(storyList);
				// Only fields marked with @Expose are written, and nulls are written as explicit
				// null values; this differs from controller.gson used elsewhere.
				Gson gson = new GsonBuilder().serializeNulls()
						.excludeFieldsWithoutExposeAnnotation().create();
				String current_list_joson = gson.toJson(_storyList);
				Log.i("SetPlayList", current_list_joson);
				String path = null;
				// Any type other than the three constants leaves path null, so the
				// FileOutputStream constructor throws and the method returns null.
				switch (type) {
				case SetPlayList:
					path = HttpServerHelper.getInstance().getPath_setPlayList();
					break;
				case AddFavList:
					path = HttpServerHelper.getInstance().getPath_addFavList();
					break;
				case DelFavList:
					path = HttpServerHelper.getInstance()
							.getPath_deleteFavList();
					break;
				default:
					break;

				}
				// The file is overwritten on each call; getBytes uses the platform default
				// charset.
				FileOutputStream fos = new FileOutputStream(path);
				try {
					fos.write(current_list_joson.getBytes());
				} finally {
					// Closing in finally releases the file even when the write throws, before the
					// exception reaches the outer catch.
					fos.close();
				}
				url = "";
				// The server is restarted only after the file is complete, and the URL is read
				// after the restart.
				HttpServerHelper.getInstance().stopHttpServer();
				HttpServerHelper.getInstance().startHttpServer();
				switch (type) {
				case SetPlayList:
					url = HttpServerHelper.getInstance().getUrl_setPlayList();
					break;
				case AddFavList:
					url = HttpServerHelper.getInstance()
							.getUrl_addFavorateList();
					break;
				case DelFavList:
					url = HttpServerHelper.getInstance()
							.getUrl_deleteFavorateList();
					break;
				default:
					break;

				}
			}
			// Returns null when the list was null or empty, otherwise the URL the server reported.
			return url;
		} catch (Exception e) {
			// I/O failures and a null path both end here and return null.
			e.printStackTrace();
			return null;
		}

	}

	@Override
	public void addFavorateList(List<JojoOSStoryItem> storyList) {

		// Inner code 210 with the served file URL under "uri_list"; no command is sent when the
		// URL is empty.
		String url = getStoryListUrl(AddFavList, storyList);
		if (!Utils.isEmpty(url)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uri_list", url);
			RequestDescription submodel = new RequestDescription(210,
					params);
			RequestPTDescript ptmodel = new RequestPTDescript(
					controller.gson.toJson(submodel));
			RequestBaseMode requestEntity = new RequestBaseMode(
					new RequestDescription(500, ptmodel));
			controller.newStringRequestNoHeader(
					WadBaseUrl.getJojoOsActionUrl(deviceIP,
							requestEntity.getDataString(controller.gson)),
					genRequestListener(210, true), device);
		}
	}

	@Override
	public void deleteFavorateList(List<JojoOSStoryItem> storyList) {
		// Inner code 211 with the served file URL under "uri_list"; a null or empty list sends
		// nothing.
		String url = getStoryListUrl(DelFavList, storyList);
		if (!Utils.isEmpty(url)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uri_list", url);
			RequestDescription submodel = new RequestDescription(
					211, params);
			RequestPTDescript ptmodel = new RequestPTDescript(
					controller.gson.toJson(submodel));
			RequestBaseMode requestEntity = new RequestBaseMode(
					new RequestDescription(500, ptmodel));
			controller.newStringRequestNoHeader(
					WadBaseUrl.getJojoOsActionUrl(deviceIP,
							requestEntity.getDataString(controller.gson)),
					genRequestListener(211, true), device);
		}
	}

	/***
	 * 设置新的我的最爱项
	 */
	@Override
	public void setNewFavPost(JojoOSStoryItem storyIem) {
		// The item itself is the parameter object and is serialised by controller.gson, not by the
		// @Expose-filtering Gson that writes story-list files.
		RequestDescription submodel = new RequestDescription(111,
				storyIem);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(111, true), device);

	}

	/**
	 * 获取我的最爱列表
	 */
	@Override
	public void getFavorates() {

		// Same fallback as getPlayList: restart the local server once if it has no favourites URL.
		String url = HttpServerHelper.getInstance().getUrl_getFavorates();
		if (url == null || url.equals("")) {
			HttpServerHelper.getInstance().stopHttpServer();
			HttpServerHelper.getInstance().startHttpServer();
			url = HttpServerHelper.getInstance().getUrl_getFavorates();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uri", url);
		RequestDescription submodel = new RequestDescription(115,
				params);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(115, true), device);
	}

	/**
	 * 播放我的最爱中的第index项
	 *
	 * @param index
	 */
	@Override
	public void playFavList(int index) {
		// Inner code 117 with the position in favourites under "index".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("index", index);
		RequestDescription submodel = new RequestDescription(117,
				params);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(117, true), device);
	}

	/**
	 * 删除我的最爱项
	 *
	 * @param value
	 *            customId 或 dirPath，视 type 而定
	 * @param type
	 */
	@Override
	public void delFavorate(String value, WiFiJojoDevice.DeleteLocalType type) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Exactly one key is set, chosen by type; any other enum constant sends empty parameters
		// under code 116.
		switch (type) {
		case CustomID:
			params.put("customId", value);
			break;
		case DirPath:
			params.put("dirPath", value);
			break;
		default:
			break;
		}
		RequestDescription submodel = new RequestDescription(116,
				params);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(116, true), device);
	}

	@Override
	public void notifySetChannel(String ChannelName) {

		// Inner code 200 with update fixed at 1 and no index; the overload below controls both.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ChannelName", ChannelName);
		map.put("update", 1);
		RequestDescription submodel = new RequestDescription(200,
				map);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(200, true), device);

	}

	@Override
	public void notifySetChannel(String ChannelName, boolean isupdate, int index) {

		// isupdate maps to 1 or 0, and index is always included.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ChannelName", ChannelName);
		if (isupdate) {
			map.put("update", 1);
		} else {
			map.put("update", 0);
		}
		map.put("index", index);
		RequestDescription submodel = new RequestDescription(200,
				map);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(2000, true), device);

	}

	@Override
	public void setChannelCacheCount(int offline_max) {

		// Inner code 202 with the limit under "offline_max".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("offline_max", offline_max);
		RequestDescription submodel = new RequestDescription(
				202, map);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(202, true), device);
	}

	@Override
	public void setChannelSeekTo(int index, int Position) {

		Map<String, Object> map = new HashMap<String, Object>();
		// ChannelName is fixed to "course", so this seek applies only to that channel.
		map.put("ChannelName", "course");
		map.put("index", index);
		map.put("Position", Position);
		RequestDescription submodel = new RequestDescription(
				215, map);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(215, true), device);
	}

	@Override
	public void getChannelCacheCount() {

		// Inner code 203 with no parameters.
		RequestDescription submodel = new RequestDescription(
				203);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(203, true), device);

	}

	@Override
	public void getChannelCacheStatus() {

		// Inner code 212 with no parameters.
		RequestDescription submodel = new RequestDescription(
				212);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(212, true), device);

	}

	@Override
	public void setCoursePlayMode(int palymode) {

		// Inner code 216 with the mode under "CourseMode".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("CourseMode", palymode);
		RequestDescription submodel = new RequestDescription(
				216, map);
		RequestPTDescript ptmodel = new RequestPTDescript(
				controller.gson.toJson(submodel));
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(500, ptmodel));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(216, true), device);

	}

	@Override
	public void getNewRom() {

		// Outer code 227 asks the device itself; getNewRomInfo asks a remote server instead.
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(227));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(227, false), device);

	}

	/**
	 * Talks to a remote server, not the device, and uses its own listener, so the device status
	 * and failed_count are never touched; results go only to the caller's callback.
	 */
	public void getNewRomInfo(String version,
			final Map<String, String> update,
			final IUpdateInfoCommandCallBack listener, final Object tag) {

		// Without a usable network, fails at once with -2001 and sends nothing.
		if (!NetWorkTypeUtil.isCanAcceptNetWork()) {

			if (listener != null) {
				listener.onFailure(-2001);
			}
			return;
		}

		// The request carries a fixed projectId of 1 and the caller's version as the query value.
		final String url = "http://api.vendor.example/SmartHardware/"
				+ "/api/projectRom/info?projectId=1&version=" + version;

		// tag is attached to the request so cancleByTag(tag) can cancel it.
		controller.newStringRequestNoHeader(url, new IRequestListener() {

			@Override
			public void onSuccess(String content) {

				try {

					Log.i("toyupdate", url + "=====" + content);
					// TypeToken keeps the generic type, so getData returns a JojoOSUpdateInfo
					// rather than a map.
					BaseResult<JojoOSUpdateInfo> data = controller.gson
							.fromJson(
									content,
									new TypeToken<BaseResult<JojoOSUpdateInfo>>() {
									}.getType());
					// Only status 200 counts as success; the caller's update map is handed back
					// unchanged with the parsed info.
					if (data.getStatus() == 200) {

						JojoOSUpdateInfo updateinfo = data.getData();
						if (listener != null) {
							listener.onSuccess(update, updateinfo);
						}
					} else {

						if (listener != null) {
							// Any other server status goes to onFailure as is, e.g. a 404 in the
							// body arrives as onFailure(404).
							listener.onFailure(data.getStatus());
						}
					}

				} catch (Exception e) {

					// Malformed JSON ends here; an empty body makes Gson return null, so
					// data.getStatus throws and also ends here, reported as -1003.
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}

				}
			}

			@Override
			public void onFailure(Throwable error) {

				try {

					if (listener != null) {
						// A transport failure is reported through onSuccess with null info, so
						// callers must treat null info as no update data.
						listener.onSuccess(update, null);
					}

				} catch (Exception e) {

					e.printStackTrace();

				}
			}
		}, tag);

	}

	@Override
	public void startUpdateRom() {
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(228));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(228, false), device);

	}

	@Override
	public void getUpdateProgress() {
		RequestBaseMode requestEntity = new RequestBaseMode(
				new RequestDescription(229));

		controller.newStringRequestNoHeader(
				WadBaseUrl.getJojoOsActionUrl(deviceIP,
						requestEntity.getDataString(controller.gson)),
				genRequestListener(229, false), device);

	}

	/**
	 * Counts consecutive failed replies across all device commands of this controller; any success
	 * resets it to 0.
	 */
	public int failed_count = 0;

	/**
	 * Builds the reply handler for one device command: cmd and isPT go to DeviceMessage, and each
	 * reply updates the shared connection state.
	 */
	private IRequestListener genRequestListener(final int cmd,
			final boolean isPT) {

		return new IRequestListener() {
			@Override
			public void onSuccess(String content) {
				// The counter, online flag and toy status change only while holding the device's
				// monitor, so concurrent replies update them one at a time.
				synchronized (device) {
					try {
						failed_count = 0;
						device.isOnLine = true;
						// Status 1 or 2 is set only by the failure branch below, so the reconnect
						// callbacks fire once on the first success after 3 or more failures.
						if (device.getToystatus() == 1
								|| device.getToystatus() == 2) {
							for (IDeviceStatsuListener idse : device
									.getDeviceStatusListener()) {
								idse.onReConnnected();
							}
						}
						device.setToystatus(0);
						// The new object is not kept, so any effect comes from its constructor;
						// success is always reported with code 200.
						new DeviceMessage(device, cmd, isPT, 200, content);

					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(Throwable error) {
				synchronized (device) {
					try {
						failed_count++;
						// Trace: failures 1 and 2 only count; the 3rd sets status 1 and calls
						// onBroken; the 4th and 5th only count; the 6th sets status 2, marks the
						// device offline and calls onDie; later failures only count until a
						// success resets the counter.
						if (failed_count == 3) {
							device.setToystatus(1);
							for (IDeviceStatsuListener idse : device
									.getDeviceStatusListener()) {
								idse.onBroken();
							}

						} else if (failed_count == 6) {
							device.setToystatus(2);
							device.isOnLine = false;
							for (IDeviceStatsuListener idse : device
									.getDeviceStatusListener()) {
								idse.onDie();
							}

						}

						// The error is turned into a status code, and DeviceMessage receives it
						// with null content.
						int status_code = VolleyErrorHelper
								.getErrorCode(error);
						new DeviceMessage(device, cmd, isPT, status_code, null);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		};

	}

	/**
	 * getNewRomInfo passes its tag in the third argument of newStringRequestNoHeader, the position
	 * where device commands pass device.
	 */
	public void cancleByTag(Object tag) {

		controller.cancelRequest(tag);
	}

}
