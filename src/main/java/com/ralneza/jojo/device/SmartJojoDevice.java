/*
 * Controls one networked toy at device_ip. Each app command becomes a SmartJojoController request,
 * and the result goes to the matching on* hook: 200 on success, or the controller's error code on
 * failure. Requests for the play list, favourites and recordings give the device a URL from
 * HttpServerHelper's local HTTP server, restarting the server when that URL is empty; setPlayList
 * first writes the list as JSON to the served file. A firmware update runs as a chain:
 * startUpdateToy asks FamilyController for a newer ROM, then startUpdateRom sends pkill, starts
 * the download, polls burn status every second on the main-thread handler and triggers the burn
 * once. A 120 s countdown, restarted on each progress change, ends the update as failed. The
 * callbacks share update state in isBurnFail, isBurnStarted, count_getBurnStatus, timer and
 * recLen, and getDeviceStatus should run first because later calls read device_base_info.
 */
package com.ralneza.jojo.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrevo.platinum.PltDevice;
import com.ralneza.jojo.app.model.appupdate.newToyRomInfo;
import com.ralneza.jojo.app.util.ICommandCallBack;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.controller.SmartJojoController;
import com.ralneza.jojo.device.helper.HttpServerHelper;
import com.ralneza.jojo.device.helper.IDeviceAlarmGetCallBack;
import com.ralneza.jojo.device.helper.IDeviceRequestListener;
import com.ralneza.jojo.device.helper.IGetToyStatusCallBack;
import com.ralneza.jojo.device.helper.IUpdateListener;
import com.ralneza.jojo.device.helper.ToyDeviceStatusHelper;
import com.ralneza.jojo.device.helper.ToyPlayStatusHttpHelper;
import com.ralneza.jojo.device.helper.onPlayStatusListener;
import com.ralneza.jojo.device.model.DeviceAlarmModel;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.device.model.DevicePlayStatus;
import com.ralneza.jojo.device.model.smartdevice.StoryItem;
import com.ralneza.jojo.device.model.smartdevice.StoryList;
import com.ralneza.jojo.device.model.smartdevice.UpdateBurnStatus;
import com.ralneza.jojo.family.controller.FamilyController;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.model.Story;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends IDevice, which supplies the on* hooks and the fields used below without a declaration
 * here: hasupdate, isStartUpdate, currentRomInfo, current_update_progress, update_listener,
 * device_base_info and device_play_info.
 */
public class SmartJojoDevice extends IDevice {
	public static int FLAG_PLAY_TCP = 3228;
	private SmartJojoController mController;
	private static final long serialVersionUID = 1L;
	private Context mContext;
	/**
	 * Countdown timer for the update. startUpdateTimeCount replaces it rather than reusing it, and
	 * every terminal update outcome cancels it.
	 */
	Timer timer;
	/**
	 * Set once the update has failed. It stops the one-second burn-status polling, and only
	 * startDownload resets it.
	 */
	private boolean isBurnFail = false;
	/**
	 * Guards startBurn so it runs once per update, even though status 30 may come back on many
	 * polls.
	 */
	private boolean isBurnStarted = false;

	/**
	 * Counts consecutive failed burn-status requests. Any successful poll resets it to 0, and
	 * reaching 20 ends the update as failed.
	 */
	private int count_getBurnStatus = 0;

	/**
	 * Builds the device from a UPnP discovery result, taking its IP, UUID and friendly name.
	 */
	public SmartJojoDevice(Context context, PltDevice device) {
		this.device_ip = device.getmIp();
		this.device_upnp_identify = device.getmUuid();
		this.friendName = device.getmFriendlyName();
		this.init(context);
	}

	/**
	 * Builds the device from an IP alone; device_upnp_identify and friendName keep whatever
	 * IDevice gives them.
	 */
	public SmartJojoDevice(Context context, String deviceIP) {
		this.device_ip = deviceIP;
		this.init(context);
	}

	/**
	 * mHandler is bound to the main looper, so every delayed retry and all countdown work posted
	 * through it run on the main thread. The listener methods below use toyplay_helper and
	 * toydevice_helper without null checks, so both constructors must go through init.
	 */
	private void init(Context context) {
		this.mContext = context;
		this.mHandler = new Handler(Looper.getMainLooper());
		this.mController = new SmartJojoController(context);
		this.toyplay_helper = new ToyPlayStatusHttpHelper(this);
		this.toydevice_helper = new ToyDeviceStatusHelper(this);
	}

	@Override
	public void getDeviceStatus() {
		mController.getStatus(device_ip, new IGetToyStatusCallBack() {

			@Override
			public void onSuccess(DeviceBaseInfo data) {
				// device_base_info is stored before getNickName starts, because the nickname
				// callback writes into whatever object device_base_info holds when it returns. The
				// status is reported at once with the fresh data, without waiting for the
				// nickname.
				device_base_info = data;
				getNickName();
				onDeviceStatus(200, data);
			}

			@Override
			public void onFailure(int errorCode) {
				onDeviceStatus(errorCode, null);
			}
		}, this);
	}

	@Override
	public void getNickName() {
		mController.getCustomInfo(device_ip, "NickName",
				new ICommandCallBack() {

					@Override
					public void onSuccess(String content) {
						// A null or empty reply leaves the stored nickname unchanged, but
						// onGetNickName still gets 200 with that content.
						if (content != null && !content.equals("")) {
							if (device_base_info != null) {
								device_base_info.setNickname(content);
							}
						}
						onGetNickName(200, content);
					}

					@Override
					public void onFailure(int errorCode) {
						onGetNickName(errorCode, null);
					}
				}, this);
	}

	@Override
	public void stopCheckPlayStatus() {
		if (toyplay_helper != null) {
			// This flag makes getWorkTime skip its request; startCheckPlayStatus clears it again.
			isStopGetStatus = true;
			toyplay_helper.stopCheckPlayStatus();
			toyplay_helper.clearListener();
		}
	}

	/**
	 * Reads the build number as the last dot-separated part of the firmware string: "1.0.3348"
	 * gives 3348. A non-numeric tail, or any other exception, yields 0.
	 */
	private int getToyVersion(String FirmWare) {
		int result = 0;
		try {
			String[] vArray = FirmWare.split("\\.");
			String v = vArray[vArray.length - 1];
			System.out.println(v.trim());
			result = Integer.parseInt(v.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void startCheckPlayStatus() {
		if (toyplay_helper != null) {
			isStopGetStatus = false;
			toyplay_helper.startCheckPlayStatus();
		}
	}

	@Override
	public void startCheckDeviceStatus() {
		if (toydevice_helper != null) {
			toydevice_helper.startCheckDeviceStatus();
		}
	}

	@Override
	public void stopCheckDeviceStatus() {
		if (toydevice_helper != null) {
			// Stopping also drops every registered device-status listener, so callers must add
			// them again after a restart.
			toydevice_helper.stopChkToyStatus();
			toydevice_helper.clearListener();
		}
	}

	@Override
	public void addCheckPlayStatusListener(onPlayStatusListener linsenter) {
		toyplay_helper.addListener(linsenter);
	}

	@Override
	public void addCheckDeviceStatusListener(
			IDeviceRequestListener<IDevice> linsenter) {
		toydevice_helper.addListener(linsenter);
	}

	@Override
	public void removeCheckPlayStatusListener(onPlayStatusListener linsenter) {
		toyplay_helper.removeListener(linsenter);
	}

	@Override
	public void removeCheckDeviceStatusListener(
			IDeviceRequestListener<IDevice> linsenter) {
		toydevice_helper.removeListener(linsenter);
	}

	@Override
	public void getPlayerStatus() {
		mController.getPlayerStatus(device_ip,
				new SmartJojoController.IGetPlayerStatusCallBack() {

					@Override
					public void onSuccess(DevicePlayStatus status) {
						onPlayStatus(200, status);
					}

					@Override
					public void onFailure(int errorCode) {
						onPlayStatus(errorCode, null);
					}
				}, this);
	}

	@Override
	public void volumeUp() {
		mController.volumeUp(device_ip, 10, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onVolumeUp(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onVolumeUp(errorCode);
			}
		}, this);
	}

	@Override
	public void volumeValue(int values) {
		mController.volumeValue(device_ip, values, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onVolumeValue(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onVolumeValue(errorCode);
			}
		}, this);
	}

	@Override
	public void volumeDown() {
		mController.volumeDown(device_ip, 10, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onVolumeDown(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onVolumeDown(errorCode);
			}
		}, this);
	}

	@Override
	public void pause() {
		mController.pause(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onPause(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onPause(errorCode);
			}
		}, this);
	}

	@Override
	public void resume() {
		mController.resume(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onResume(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onResume(errorCode);
			}
		}, this);
	}

	@Override
	public void seekTo(int position) {
		mController.seekTo(device_ip, position, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onSeekTo(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onSeekTo(errorCode);
			}
		}, this);
	}

	@Override
	public void previous() {
		mController.previous(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onPrevious(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onPrevious(errorCode);
			}
		}, this);
	}

	@Override
	public void next() {
		mController.next(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onNext(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onNext(errorCode);
			}
		}, this);
	}

	@Override
	public void jumpTo(int value) {
		// The device gets a relative offset, not an absolute index. With value 5 and current play
		// index 2 it receives 5 - 2 + 1 = 4. Without play info the current index counts as 0, so
		// value 5 sends 6.
		int currenIndex = 0;

		if (device_play_info != null) {
			currenIndex = Integer.valueOf(device_play_info
					.getCurrentPlayIndex());
		}

		int index = value - currenIndex + 1;
		mController.jumpTo(device_ip, index, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onJumpTo(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onJumpTo(errorCode);
			}
		}, this);
	}

	@Override
	public void getPlayList() {
		// The device fetches the list through a URL served by the local HTTP server. A null or
		// empty URL is taken as the server not running, so the server is stopped and started once
		// and the URL read again, with no further check before the request. getFavorates,
		// getRecordList and getRecord follow the same pattern.
		String url = HttpServerHelper.getInstance().getUrl_getPlayList();
		if (url == null || url.equals("")) {
			HttpServerHelper.getInstance().stopHttpServer();
			HttpServerHelper.getInstance().startHttpServer();
			url = HttpServerHelper.getInstance().getUrl_getPlayList();
		}

		mController.getPlayList(device_ip, url, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				// Only the status is reported here; the list argument is null on both paths.
				onGetPlayList(null, 200);
			}

			@Override
			public void onFailure(int errorCode) {
				onGetPlayList(null, errorCode);
			}
		}, this);
	}

	@Override
	public void setPlayList(List<Story> storyList, int index) {

		// A null or empty list returns with no callback, so onSetPlayList is not called in that
		// case.
		if (storyList == null || storyList.size() <= 0) {
			return;
		}

		// Stories are converted in order, so position i in musicList matches position i in
		// storyList, and index refers to that order.
		List<StoryItem> musicList = new ArrayList<StoryItem>();
		int size = storyList.size();
		for (int i = 0; i < size; i++) {
			Story newstoryitem = storyList.get(i);
			StoryItem tmpitem = this.NewStoryToStory(newstoryitem);
			musicList.add(tmpitem);
		}

		if (musicList.size() > 0) {

			// Wraps the list in the BaseResult shape that parse_story_list reads back: status 200,
			// empty info, and countAll equal to the list size.
			BaseResult<StoryList> toyStoryList = new BaseResult<StoryList>();

			StoryList tmpList = new StoryList();
			tmpList.setList(musicList);
			tmpList.setCountAll(musicList.size());
			toyStoryList.setData(tmpList);
			toyStoryList.setInfo("");
			toyStoryList.setStatus(200);

			Gson gson = new Gson();
			String current_list_joson = gson.toJson(toyStoryList);

			try {
				String fileName = HttpServerHelper.getInstance()
						.getPath_setPlayList();
				// The JSON is written to the file HttpServerHelper serves before the device is
				// told to fetch it. The stream is closed in finally even when the write throws,
				// and getBytes uses the platform default charset.
				FileOutputStream outputStream = new FileOutputStream(fileName);
				try {
					outputStream.write(current_list_joson.getBytes());
				} finally {
					outputStream.close();
				}

				// The URL is fetched after the file is written, so a server restart here still
				// serves the new content.
				String url = HttpServerHelper.getInstance().getUrl_setPlayList();
				if (url == null || url.equals("")) {
					HttpServerHelper.getInstance().stopHttpServer();
					HttpServerHelper.getInstance().startHttpServer();
					url = HttpServerHelper.getInstance().getUrl_setPlayList();
				}

				mController.setPlayList(device_ip, index, url,
						new ICommandCallBack() {

							@Override
							public void onSuccess(String data) {
								onSetPlayList(200);
							}

							@Override
							public void onFailure(int errorCode) {
								onSetPlayList(errorCode);
							}
						}, this);
			} catch (FileNotFoundException e) {
				// A file error is only printed: no request is sent and onSetPlayList is not
				// reported.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void setFavoratePost(Story storyIem) {
		Gson gson = new Gson();
		// The favourite goes inside the request itself as the JSON of the converted StoryItem, not
		// through a served file.
		StoryItem tmpStoryItem = this.NewStoryToStory(storyIem);
		String fav_story_json = gson.toJson(tmpStoryItem);
		
		Log.i("FAV", fav_story_json);
		
		mController.setNewFavPost(device_ip, fav_story_json, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onAddFavStory(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onAddFavStory(errorCode);
			}
		}, this);

	}

	@Override
	public void getFavorates() {

		String url = HttpServerHelper.getInstance().getUrl_getFavorates();
		if (url == null || url.equals("")) {
			HttpServerHelper.getInstance().stopHttpServer();
			HttpServerHelper.getInstance().startHttpServer();
			url = HttpServerHelper.getInstance().getUrl_getFavorates();
		}

		mController.getFavorates(device_ip, url, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onGetFavList(null, 200);
			}

			@Override
			public void onFailure(int errorCode) {
				onGetFavList(null, errorCode);
			}
		}, this);
	}

	@Override
	public void playFavList(int index) {
		mController.playFavList(device_ip, index, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onPlayFavList(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onPlayFavList(errorCode);
			}
		}, this);
	}

	@Override
	public void delFavorate(StoryItem storyItem) {
		mController.delFavorate(device_ip, 1, storyItem, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onDelFavorate(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onDelFavorate(errorCode);
			}
		}, this);
	}

	@Override
	public void getRecordList() {

		String url = HttpServerHelper.getInstance().getUrl_getRecordList();
		if (url == null || url.equals("")) {
			HttpServerHelper.getInstance().stopHttpServer();
			HttpServerHelper.getInstance().startHttpServer();
			url = HttpServerHelper.getInstance().getUrl_getRecordList();
		}

		mController.getRecordList(device_ip, url, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onGetRecordList(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onGetRecordList(errorCode);
			}
		}, this);
	}

	@Override
	public void playRecordList(int index) {
		mController.playRecordList(device_ip, index, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onPlayRecord(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onPlayRecord(errorCode);
			}
		}, this);
	}

	@Override
	public void getRecord(int index) {

		String url = HttpServerHelper.getInstance().getUrl_getRecord();
		if (url == null || url.equals("")) {
			HttpServerHelper.getInstance().stopHttpServer();
			HttpServerHelper.getInstance().startHttpServer();
			url = HttpServerHelper.getInstance().getUrl_getRecord();
		}

		mController.getRecord(device_ip, index, url, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onGetRecord(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onGetRecord(errorCode);
			}
		}, this);
	}

	@Override
	public void delRecord(int index) {
		mController.delRecord(device_ip, index, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onDelRecord(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onDelRecord(errorCode);
			}
		}, this);
	}

	@Override
	public void timeSync(String time) {
		mController.timeSync(device_ip, time, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onTimeSyc(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onTimeSyc(errorCode);
			}
		}, this);
	}

	@Override
	public void setAlarmClock(int clockNo, String time, Map<Integer, String> mode) {
		mController.setAlarmClock(device_ip, clockNo, time, mode,
				new ICommandCallBack() {

					@Override
					public void onSuccess(String data) {
						onSetAlarmClock(200);
					}

					@Override
					public void onFailure(int errorCode) {
						onSetAlarmClock(errorCode);
					}
				}, this);
	}

	@Override
	public void enableOrDisableAlarmClock(int clockNo, int operation,
			String time, String mode) {
		mController.enableOrDisableAlarm(device_ip, clockNo, operation, time,
				mode, new ICommandCallBack() {

					@Override
					public void onSuccess(String data) {
						onEnableOrDisableAlarmClock(200);
					}

					@Override
					public void onFailure(int errorCode) {
						onEnableOrDisableAlarmClock(errorCode);
					}
				}, this);
	}

	@Override
	public void getAlarmClock(int clockNo) {
		mController.getAlarmClock(device_ip, clockNo,
				new IDeviceAlarmGetCallBack() {

					@Override
					public void onSuccess(DeviceAlarmModel alarmMode) {
						onGetAlarmInfo(200, alarmMode);
					}

					@Override
					public void onFailure(int errorCode) {
						onGetAlarmInfo(errorCode, null);
					}
				}, this);
	}

	@Override
	public void setAlarmMusic(int clockNo, String url) {
		mController.setAlarmMusic(device_ip, clockNo, url,
				new ICommandCallBack() {

					@Override
					public void onSuccess(String data) {
						onSetAlarmMusic(200);
					}

					@Override
					public void onFailure(int errorCode) {
						onSetAlarmMusic(errorCode);
					}
				}, this);
	}

	@Override
	public void getAlarmDownloadStatus(int clockNo) {
		mController.getAlarmDownloadStatus(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onGetAlarmMusicDownloadStatus(200, data);
			}

			@Override
			public void onFailure(int errorCode) {
				onGetAlarmMusicDownloadStatus(errorCode, null);
			}
		}, this);
	}

	@Override
	public void setAlarmMusicDefault(int clockNo) {
		mController.setAlarmMusicDefault(device_ip, clockNo,
				new ICommandCallBack() {

					@Override
					public void onSuccess(String data) {
						onSetAlarmMusicDefault(200);
					}

					@Override
					public void onFailure(int errorCode) {
						onSetAlarmMusicDefault(errorCode);
					}
				}, this);
	}

	@Override
	public void enPowerClock(int ctr, int hour, int minute) {
		// Only ctr is forwarded; hour and minute are not sent, and the third argument is always 0.
		mController.enPowerClock(device_ip, ctr, 0, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onEnablePowerClock(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onEnablePowerClock(errorCode);
			}
		}, this);
	}

	@Override
	public void setPowerClock(int hour, int minute) {

		// The hour is shifted back 8 hours with wraparound before sending. For example, hour 7 and
		// minute 5 give off_hour (7 + 24 - 8) % 24 = 23 and time "230500"; getPowerClock adds the
		// 8 hours back.
		int off_hour = (hour + 24 - 8) % 24;
		DecimalFormat df = new DecimalFormat("00");

		String hour_2 = df.format(off_hour);
		String minute_2 = df.format(minute);

		String time = hour_2 + minute_2 + "00";

		mController.setPowerClock(device_ip, time, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onSetPowerClock(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onSetPowerClock(errorCode);
			}
		}, this);
	}

	@Override
	public void getPowerClock() {
		mController.getPowerClock(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				Map<String, String> map = new HashMap<String, String>();

				// The first six reply characters are read as HHMMSS, and the hour is shifted
				// forward 8 hours modulo 24. "230500" gives hour "07" and minute "05", and the
				// seconds are dropped. A reply shorter than six characters throws from substring.
				String time = data.substring(0, 6);
				int hour = Integer.valueOf(time.subSequence(0, 2).toString());
				hour = (hour + 8) % 24;
				DecimalFormat df = new DecimalFormat("00");
				String off_hour_2 = df.format(hour);

				String minute = (String) time.subSequence(2, 4);
				map.put("hour", off_hour_2);
				map.put("minute", minute);
				// Only an eight-character reply carries ctr, taken from its last character:
				// "23050001" gives ctr "1".
				if (data.length() == 8) {
					String ctr = data.substring(7);
					map.put("ctr", ctr);
				}
				onGetPowerClock(200, map);
			}

			@Override
			public void onFailure(int errorCode) {
				onGetPowerClock(errorCode, null);
			}
		}, this);
	}

	@Override
	public void setWorkTime(int time) {
		// Encodes minutes as HHMMSS with zero hours and seconds: 30 gives "003000" and 0 gives
		// "000000". Values up to 99 keep six characters; 100 and above widen the minute field.
		String time_ = "000000";
		if (time == 0) {
			time_ = "000000";
		} else {
			DecimalFormat df = new DecimalFormat("00");
			String minute = df.format(time);
			time_ = "00" + minute + "00";
		}

		mController.setWorkTime(device_ip, time_, new ICommandCallBack() {

			@Override
			public void onSuccess(String ret) {
				// On success, the remaining time is fetched so the local sleep countdown starts
				// from the device's value. On failure, the countdown starts with 0.
				getWorkLeftTime();
				onSetWorkTime(200);
			}

			@Override
			public void onFailure(int errorCode) {
				startSleepTimeCount(0);
				onSetWorkTime(errorCode);
			}
		}, this);
	}

	@Override
	public void getWorkTime() {

		// Skipped entirely while stopCheckPlayStatus has set isStopGetStatus, so no callback fires
		// then.
		if (!isStopGetStatus) {
			mController.getWorkTime(device_ip, new ICommandCallBack() {

				@Override
				public void onSuccess(String data) {
					try {
						// Reads the minute field of the HHMMSS reply: "003000" gives 30. A short
						// or non-numeric reply reports -1003 with -1.
						String time = data.substring(2, 4);
						int lasttime = Integer.parseInt(time);
						onGetWorkTime(200, lasttime);
					} catch (Exception e) {
						e.printStackTrace();
						onGetWorkTime(-1003, -1);
					}
				}

				@Override
				public void onFailure(int errorCode) {
					onGetWorkTime(errorCode, -1);
				}
			}, this);
		}
	}

	@Override
	public void getWorkLeftTime() {
		mController.getWorkLeftTime(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String ret) {
				try {
					// A non-integer reply is only printed; the countdown does not start and
					// onGetWorkTimeLeft is not called.
					int time = Integer.valueOf(ret);
					startSleepTimeCount(time);
					onGetWorkTimeLeft(200, time);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode) {
				// Each failure reports 0 and schedules another attempt one second later on the
				// main thread. There is no retry limit, so this continues for as long as the
				// device keeps failing.
				onGetWorkTimeLeft(errorCode, 0);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						getWorkLeftTime();
					}
				}, 1000);
			}
		}, this);
	}

	@Override
	public void stopGetWorkLeftTime() {
		// Stops only the local countdown; a retry already scheduled by getWorkLeftTime still runs.
		stopSleepTimeCount();
	}

	@Override
	public void setNickName(String InfoValue) throws UnsupportedEncodingException {
		mController.setCustomInfo(device_ip, "NickName", InfoValue,
				new ICommandCallBack() {

					@Override
					public void onSuccess(String data) {
						onSetNickName(200);
					}

					@Override
					public void onFailure(int errorCode) {
						onSetNickName(errorCode);
					}
				}, this);
	}

	@Override
	public void setSSID(String ssid) {
		mController.setSSID(device_ip, ssid, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onSetSSID(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onSetSSID(errorCode);
			}
		}, this);
	}

	@Override
	public void setNetwork(int mode, String password) {
		mController.setNetwork(device_ip, mode, password,
				new ICommandCallBack() {

					@Override
					public void onSuccess(String data) {
						onSetNetWork(200);
					}

					@Override
					public void onFailure(int errorCode) {
						onSetNetWork(errorCode);
					}
				}, this);
	}

	@Override
	public void setSSIDNetwork(String ssid, String password) {
		mController.setSSIDNetwork(device_ip, ssid, password,
				new ICommandCallBack() {

					@Override
					public void onSuccess(String data) {
						onSetSSIDNetwork(200);
					}

					@Override
					public void onFailure(int errorCode) {
						onSetSSIDNetwork(errorCode);
					}
				}, this);
	}

	@Override
	public void PowerOff() {
		mController.PowerOff(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onPowerOff(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onPowerOff(errorCode);
			}
		}, this);
	}

	@Override
	public void reboot() {
		mController.reboot(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onReboot(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onReboot(errorCode);
			}
		}, this);
	}

	@Override
	public void restoreToDefault() {
		mController.restoreToDefault(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onRestoreToDefault(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onRestoreToDefault(errorCode);
			}
		}, this);
	}

	@Override
	public void setPowerManage(int mode) {
		mController.setPowerManage(device_ip, mode, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onSetPowerManage(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onSetPowerManage(errorCode);
			}
		}, this);
	}

	@Override
	public void getPowerManage() {
		mController.getPowerManage(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onGetPowerManage(200, data);
			}

			@Override
			public void onFailure(int errorCode) {
				onGetPowerManage(errorCode, null);
			}
		}, this);
	}

	@Override
	public void setPowerWifiDown() {
		mController.setPowerWifiDown(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onSetPowerWifiDown(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onSetPowerWifiDown(errorCode);
			}
		}, this);
	}

	@Override
	public void familyFastCheck(final IDeviceRequestListener<String> listener) {
		mController.familyFastCheck(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {

			}

			@Override
			public void onFailure(int errorCode) {

			}
		}, this);
	}

	@Override
	public void setCheckTime(int second) {
		mController.setCheckTime(device_ip, second, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onSetCheckTime(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onSetCheckTime(errorCode);
			}
		}, this);
	}

	@Override
	public void getCheckTime() {
		mController.getCheckTime(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onGetCheckTime(200, data);
			}

			@Override
			public void onFailure(int errorCode) {
				onGetCheckTime(errorCode, null);
			}
		}, this);
	}

	/**
	 * First step of the update download. listener is called without a null check, so callers must
	 * pass one, as startDownload does.
	 */
	private void getMvRemoteUpdateStart(
			final IDeviceRequestListener<String> listener) {
		mController.getMvRemoteUpdateStart(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onGetMvRemoteUpdateStart(200);
				listener.onSuccess(data);
			}

			@Override
			public void onFailure(int errorCode) {
				onGetMvRemoteUpdateStart(errorCode);
				listener.onFailure(errorCode);
			}
		}, this);
	}

	/**
	 * listener may be null here, in which case results are dropped.
	 */
	private void getMvRemoteUpdateWriteImage(
			final IDeviceRequestListener<String> listener) {
		mController.getMvRemoteUpdateWriteImage(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				if (listener != null) {
					listener.onSuccess(data);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				if (listener != null) {
					listener.onFailure(errorCode);
				}
			}
		}, this);
	}

	/**
	 * Polls burn progress until the update succeeds, fails or runs out of retries. Each reply
	 * schedules the next poll one second later through mHandler, so all update state changes
	 * happen on the main thread.
	 */
	private void getMvRemoteUpdateBurnStatus() {
		mController.getMvRemoteUpdateBurnStatus(device_ip,
				new SmartJojoController.IUpdateBurnCallBack() {

					@Override
					public void onSuccess(UpdateBurnStatus data) {

						// Any successful reply resets the failure count, so only unbroken runs of
						// failures count toward 20.
						count_getBurnStatus = 0;
						// 30 starts the burn once. 21, 22 and 23 end the update as failed and
						// cancel the countdown, and only 21 also clears isStartUpdate and
						// hasupdate. Any other value just continues polling.
						int status = Integer.parseInt(data.getStatus());

						switch (status) {
						case 30:
							if (!isBurnStarted) {
								isBurnStarted = true;
								startBurn();
							}
							break;
						case 22:
							isBurnFail = true;
							if (timer != null) {
								timer.cancel();
							}
							if (update_listener != null) {
								update_listener
										.onUpdateFailure(currentRomInfo);
							}
							break;
						case 21:
							isBurnFail = true;
							isStartUpdate = false;
							hasupdate = false;
							if (timer != null) {
								timer.cancel();
							}
							if (update_listener != null) {
							update_listener.onUpdateFailure(currentRomInfo);
							}
							break;
						case 23:
							isBurnFail = true;
							if (timer != null) {
								timer.cancel();
							}
							if (update_listener != null) {
							update_listener.onUpdateFailure(currentRomInfo);
							}
							break;
						default:
							break;
						}
						// any progress change restarts the 120 s failure countdown
						if (current_update_progress != Integer.valueOf(data
								.getProgress()).intValue()) {
							startUpdateTimeCount(120);
							current_update_progress = Integer.valueOf(data
									.getProgress());
						}

						// Progress "100" ends the update as successful. The stored firmware
						// becomes the new ROM's version, so later checks compare against it; both
						// flags clear; the listener gets onUpdateSuccess and then onNoUpdate with
						// an empty string; the countdown stops, and no further poll is scheduled.
						if (data.getProgress() != null
								&& data.getProgress().equals("100")) {
							device_base_info
									.setFirmware(currentRomInfo.getVersion());
							hasupdate = false;
							isStartUpdate = false;
							if (update_listener != null) {	
							update_listener
									.onUpdateSuccess(currentRomInfo);
							}
							if (update_listener != null) {	
							update_listener.onNoUpdate("");
							}
							if (timer != null) {
								timer.cancel();
							}
						} else {
							// Any other progress polls again one second later, unless a failure
							// status or the countdown has set isBurnFail.
							if (!isBurnFail) {
								mHandler.postDelayed(new Runnable() {
									public void run() {
										getMvRemoteUpdateBurnStatus();
									}
								}, 1000);
							}
						}
					}

					@Override
					public void onFailure(int errorCode) {
						// Twenty consecutive failed requests, about 20 s at one per second, end
						// the update as failed; until then each failure schedules a retry after
						// one second.
						count_getBurnStatus += 1;
						if (count_getBurnStatus == 20) {
							isBurnFail = true;
							isStartUpdate = false;
							hasupdate = false;
							if (timer != null) {
								timer.cancel();
							}
							if (update_listener != null) {
							update_listener.onUpdateFailure(currentRomInfo);
							}
						} else {
							mHandler.postDelayed(new Runnable() {
								public void run() {
									getMvRemoteUpdateBurnStatus();
								}
							}, 1000);
						}
					}
				}, this);
	}

	@Override
	public void setHasUpdateListener(IUpdateListener updateListerer) {
		// This listener receives every update event. It may be null, and each call site checks for
		// that.
		update_listener = updateListerer;
	}

	// 检查升级version
	@Override
	public void getNewRom() {
		startUpdateToy();
	}

	public void startUpdateToy() {
		// Needs device_base_info with firmware and hardware set, for example by getDeviceStatus.
		// hasupdate and currentRomInfo are reset first, so an earlier check's ROM is never reused.
		hasupdate = false;
		currentRomInfo = null;
		if (update_listener != null) {
			update_listener.onCheckIngUpdate("");
		}
		// The last dot-separated firmware part is the build number; it is sent to the server and
		// compared with the server's reply.
		final String[] temp = device_base_info.getFirmware().trim()
				.split("\\.");
		if (update_listener != null) {
			update_listener
					.onCheckIngUpdate(device_base_info.getFirmware().trim());
		}
		String type = "";
		// The hardware string chooses which product type the server is asked about.
		if (device_base_info.getHardware().equals("JOJOTOY-A11-S")) {
			type = "a11tinmans";
		} else {
			type = "a11tinman";
		}
		FamilyController.getInstance().get_new_rom(type,
				temp[temp.length - 1],
				new FamilyController.IBaseListener<newToyRomInfo>() {

					@Override
					public void onSuccess(BaseResult<newToyRomInfo> result) {

						if (result.getData() != null) {
							int currentRomVersion = Integer.valueOf(result
									.getData().getVersion());
							// An update is offered only when the server version is strictly
							// higher. Firmware "1.0.3340" against server version 3350 sets
							// hasupdate and keeps the ROM info for startUpdateRom; 3350 against
							// 3350 reports no update.
							if (Integer.valueOf(temp[temp.length - 1]) >= currentRomVersion) {
								hasupdate = false;
								if (update_listener != null) {
								update_listener
										.onNoUpdate(device_base_info
												.getFirmware()
												.trim());
								}
							} else {
								hasupdate = true;
								currentRomInfo = result.getData();
								if (update_listener != null) {
								update_listener.onHasUpdate(result
										.getData());
								}
							}

						} else {
							hasupdate = false;
							if (update_listener != null) {
							update_listener
									.onNoUpdate(device_base_info
											.getFirmware()
											.trim());
							}
						}
					}

					@Override
					public void onFailure(
							int errorcode) {
						// A failed check reports onCheckUpdateFailure with the current firmware
						// and the error code, leaving hasupdate false.
						hasupdate = false;
						if (update_listener != null) {
						update_listener.onCheckUpdateFailure(
								device_base_info.getFirmware().trim(), errorcode);
						}
					}
				}, this);
	}

	/**
	 * 开始升级
	 */

	@Override
	public void startUpdateRom() {
		// The pkill request must succeed before the download starts; only then does the listener
		// get onUpdating. The update uses currentRomInfo from the last successful check.
		mController.pkill(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String ret) {
				if (update_listener != null) {
				update_listener.onUpdating(currentRomInfo);
				}
				startDownload();
			}

			@Override
			public void onFailure(int errorCode) {
				isStartUpdate = false;
				hasupdate = false;
				if (update_listener != null) {
				update_listener.onUpdateFailure(currentRomInfo);
				}
			}
			
		}, this);
	}

	/**
	 * On success, the flags are reset for a fresh attempt and polling begins. isStartUpdate stays
	 * true until a terminal outcome clears it.
	 */
	private void startDownload() {
		getMvRemoteUpdateStart(new IDeviceRequestListener<String>() {

			@Override
			public void onSuccess(String data) {
				// 设置已经开始升级
				isStartUpdate = true;
				isBurnFail = false;
				isBurnStarted = false;
				// 获取fireware Burn状态
				getMvRemoteUpdateBurnStatus();

			}

			@Override
			public void onFailure(int errorCode) {
				isStartUpdate = false;
				hasupdate = false;
				if (update_listener != null) {
				update_listener.onUpdateFailure(currentRomInfo);
				}
			}
		});
	}

	/**
	 * Runs two seconds after status 30 is first seen. A reply not starting with "Burning", or a
	 * failed request, ends the update as failed. isBurnFail is not set here, so burn-status
	 * polling keeps running.
	 */
	private void startBurn() {
		mHandler.postDelayed(new Runnable() {

			public void run() {
				getMvRemoteUpdateWriteImage(new IDeviceRequestListener<String>() {

					@Override
					public void onSuccess(String data) {
						String errorMsg = "Burning";
						if (!data.startsWith(errorMsg)) {
							isStartUpdate = false;
							hasupdate = false;
							if (update_listener != null) {
							update_listener.onUpdateFailure(currentRomInfo);
							}
						}
					}

					@Override
					public void onFailure(int errorCode) {
						isStartUpdate = false;
						hasupdate = false;
						if (update_listener != null) {
						update_listener.onUpdateFailure(currentRomInfo);
						}
					}
				});
			}
		}, 2000);
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so each restart creates a new one. recLen
	 * is set first, and the task ticks every second after a one-second delay, so 120 fails the
	 * update about 120 s after the last progress change.
	 */
	private void startUpdateTimeCount(int time) {
		recLen = time;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new MyUpdateFailedTimeTask(), 1000, 1000);
	}

	/**
	 * Seconds left before the update is declared failed. Poll callbacks on the main thread write
	 * it, and the countdown task decrements it on the main thread too.
	 */
	int recLen = 0;

	/**
	 * Fires on the java.util.Timer thread and posts its work to the main looper, so
	 * onUpdateFailure from here arrives on the main thread.
	 */
	private class MyUpdateFailedTimeTask extends TimerTask {

		@Override
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					// Decrementing on the main thread keeps recLen in step with the poll
					// callbacks, which reset it from that same thread.
					recLen -= 1;
					if (recLen<=0) {
						if (timer != null) {
							timer.cancel();
						}
						isBurnFail = true;
						isStartUpdate = false;
						hasupdate = false;
						if (update_listener != null) {
						update_listener.onUpdateFailure(currentRomInfo);
						}
					}
				}
			});
		}
	}

	@Override
	public void getChildLock() {
		mController.getChildLock(device_ip, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onGetChildLock(200, data);
			}

			@Override
			public void onFailure(int errorCode) {
				onGetChildLock(errorCode, null);
			}
		}, this);
	}

	@Override
	public void setChildLock(int mode) {
		mController.setChildLock(device_ip, mode, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onSetChildLock(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onSetChildLock(errorCode);
			}
		}, this);
	}

	@Override
	public void playerModeCmd(int playerMode) {

		String mode = "";
		// 102 sends loopsingle and 103 sends shuffle; 104 and every other value send noloop.
		switch (playerMode) {
		case 102:
			mode = "loopsingle";
			break;
		case 103:
			mode = "shuffle";
			break;
		case 104:
			mode = "noloop";
			break;
		default:
			mode = "noloop";
			break;
		}

		mController.playerModeCmd(device_ip, mode, new ICommandCallBack() {

			@Override
			public void onSuccess(String data) {
				onPlayerModeCmd(200);
			}

			@Override
			public void onFailure(int errorCode) {
				onPlayerModeCmd(errorCode);
			}
		}, this);
	}

	@Override
	public void clearCheckPlayStatusListener() {
		if (toyplay_helper != null) {
			toyplay_helper.clearListener();
		}
	}

	@Override
	public void claerCheckDeviceStatusListener() {
		if (toydevice_helper != null) {
			toydevice_helper.clearListener();
		}
	}

	@Override
	public void clearAllCMD() {
		Log.i("clrear", "清除玩具请求");
		// Every request passes this device as its last argument, and the same object is given here
		// to cancel them.
		mController.cancleByTag(this);
	}

	@Override
	public boolean isCanSetPlayMode() {
		if (device_base_info == null) {
			return false;
		}
		if (device_base_info.getFirmware() == null) {
			return false;
		}

		int current_fireware = this.getToyVersion(device_base_info
				.getFirmware());
		// Setting the play mode needs a build number above 3347: firmware ending in 3348 returns
		// true. Missing info, missing firmware or an unparseable build (read as 0) return false.
		if (current_fireware > 3347) {
			return true;
		}
		return false;
	}

	private StoryItem NewStoryToStory(Story newstoryitem) {
		// Converts an app Story into the toy's StoryItem. Without an audio file, the URL, time and
		// seconds stay unset. Both icon fields take the same image, and the story type is always
		// empty.
		StoryItem item = new StoryItem();
		item.setNewStoryID(new StringBuilder(String.valueOf(newstoryitem
				.getId())).toString());
		item.setStoryID(newstoryitem.getCustomId());
		item.setStoryName(newstoryitem.getTitle());
		if (newstoryitem.getAudioFileSingle() != null) {
			item.setStoryUrl(newstoryitem.getAudioFileSingle().getUrl());
			item.setStoryTime(formatDurTime(newstoryitem.getAudioFileSingle()
					.getDuration()));
			item.setStorySecond(String.valueOf(newstoryitem
					.getAudioFileSingle().getDuration()));
		}

		item.setIconUrl(newstoryitem.getIcon_img());
		item.setSmallIconUrl(newstoryitem.getIcon_img());
		item.setStoryType("");
		return item;

	}

	private String formatDurTime(int durTime) {
		// Formats seconds as HH:MM:SS: 3725 gives 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes and 5
		// seconds, so "01:02:05". Hours of 100 or more print with three digits.
		int hour = durTime / 3600;
		int mint = (durTime % 3600) / 60;
		int second = (durTime % 3600) % 60;

		DecimalFormat df1 = new DecimalFormat("00");

		return new StringBuilder().append(df1.format(hour)).append(":")
				.append(df1.format(mint)).append(":")
				.append(df1.format(second)).toString();
	}

	@Override
	public List<StoryItem> parse_story_list(String json) {
		// Returns null, never an empty list, for null JSON or a result without items. TypeToken
		// carries the generic type BaseResult<StoryList>, which Gson cannot get from a class
		// literal.
		if (json == null) {
			return null;
		}
		Gson gson = new Gson();
		BaseResult<StoryList> result = gson.fromJson(json,
				new TypeToken<BaseResult<StoryList>>() {
				}.getType());
		if (result.getData() != null && result.getData().getList() != null
				&& result.getData().getList().size() > 0) {
			return result.getData().getList();
		} else {
			return null;
		}
	}

	@Override
	public List<onPlayStatusListener> getPlayStatusListenerList() {
		// Hands out what the helper returns for its listener list.
		return this.toyplay_helper.getListener();
	}

	@Override
	public List<IDeviceRequestListener<IDevice>> getDeviceStatusLinstenerList() {
		return this.toydevice_helper.getListener();
	}

	/**
	 * The update flow here reports through update_listener instead. onGetMvRemoteUpdateStart,
	 * called at each download start, does nothing in this class.
	 */
	@Override
	public void onGetMvRemoteUpdateStartCheck(int errorCode) {

	}

	@Override
	public void onGetMvRemoteUpdateStatus(int errorCode) {

	}

	@Override
	public void onGetMvRemoteUpdateStart(int errorCode) {

	}

	@Override
	public void onGetMvRemoteUpdateStatus_2(int errorCode) {

	}

	@Override
	public void onGetNewRom(int errorCode, Map<String, String> data) {

	}

	@Override
	public void onGetNewRomInfo(int errorCode) {

	}

	@Override
	public void onStartUpdateRom(int errorCode) {

	}

	@Override
	public void onGetUpdateProgress(int errorCode, Map<String, String> updatedata) {

	}
}
