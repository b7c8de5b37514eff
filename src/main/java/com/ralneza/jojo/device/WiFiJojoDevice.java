/*
 * Represents a Wi-Fi toy by forwarding playback, favourite, alarm, power, channel and update
 * commands to a controller that getController picks again on every call. It picks the MQTT
 * controller when the network is online, the toy is reported offline and its firmware passes
 * TOY_REMOTE_SUPPORT_VERSION; otherwise it picks the HTTP controller bound to device_ip. Story and
 * StoryItem lists are converted to JojoOSStoryItem before they are sent, and parse_story_list
 * converts the toy's JSON back. Repeated work runs on a main-looper Handler: firmware checks every
 * 10 seconds, update progress every second, and channel cache status every 5 seconds until
 * stopped. Every constructor calls init, which creates that handler and the status helpers before
 * any command is used.
 */
package com.ralneza.jojo.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrevo.platinum.PltDevice;
import com.ralneza.jojo.app.message.mqtt.MqttMessageService;
import com.ralneza.jojo.app.model.appupdate.newToyRomInfo;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.NetWorkTypeUtil;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.controller.IRequestListener;
import com.ralneza.jojo.device.controller.IWiFiJojoController;
import com.ralneza.jojo.device.controller.WadBaseController;
import com.ralneza.jojo.device.controller.WiFiJojoController_;
import com.ralneza.jojo.device.controller.WiFiJojoMqttController;
import com.ralneza.jojo.device.helper.IDeviceMessageListener;
import com.ralneza.jojo.device.helper.IDeviceRequestListener;
import com.ralneza.jojo.device.helper.IToyPlayStatusHttpHelper;
import com.ralneza.jojo.device.helper.IUpdateInfoCommandCallBack;
import com.ralneza.jojo.device.helper.IUpdateListener;
import com.ralneza.jojo.device.helper.ToyDeviceStatusHelper;
import com.ralneza.jojo.device.helper.ToyPlayStatusHttpHelper;
import com.ralneza.jojo.device.helper.ToyPlayStatusHttpHelper_Mqtt;
import com.ralneza.jojo.device.helper.onPlayStatusListener;
import com.ralneza.jojo.device.model.smartdevice.StoryItem;
import com.ralneza.jojo.device.model.wifidevice.JojoOSCachestatus;
import com.ralneza.jojo.device.model.wifidevice.JojoOSStoryItem;
import com.ralneza.jojo.device.model.wifidevice.JojoOSStoryList;
import com.ralneza.jojo.device.model.wifidevice.JojoOSUpdateInfo;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.CourseCatalogForDatial;
import com.ralneza.jojo.resource.model.Story;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WiFiJojoDevice extends IDevice {
	/**
	 * Compared by isSupportVersion with the firmware string after its dots are removed, counting
	 * equal as supported. It decides whether getController and setDevicePlayHelper use the MQTT
	 * variants.
	 */
	private static final int TOY_REMOTE_SUPPORT_VERSION = 11041;
	/**
	 * Each topic template is filled with "TP4BET" and the device UUID. This template and
	 * sendMessageTopic are the same string, so the subscribe topic and the send topic come out
	 * identical; the broadcast template differs only in its last segment.
	 */
	private String subscribeToipc = "ralneza/message/private/%s/td-v1-TP4BET-%s/msg";
	private String sendMessageTopic = "ralneza/message/private/%s/td-v1-TP4BET-%s/msg";
	private String subscribeToipc_broadcast = "ralneza/message/private/%s/td-v1-TP4BET-%s/broadcast";
	
	private static final long serialVersionUID = 1L;
	private Context mContext;
	/**
	 * After getController runs, at most one of these two fields is non-null, because it clears the
	 * one it did not pick.
	 */
	private WiFiJojoController_ httpController;
	private WiFiJojoMqttController mqttController;

	/**
	 * Tells the controller's delFavorate whether its string argument is a custom id or a directory
	 * path.
	 */
	public enum DeleteLocalType {CustomID, DirPath};
	/**
	 * getController overwrites this field on every call, so a value given to setController only
	 * lasts until the next command.
	 */
	private IWiFiJojoController mController;

	/**
	 * The update most recently announced through onHasUpdate. It stops the 10-second re-checks
	 * from announcing the same version again.
	 */
	private newToyRomInfo lastToyUpdateRomInfo;
	private boolean isBurnFail = false;
	/**
	 * Counts progress responses that carry no status or an unknown status. onGetUpdateProgress
	 * declares the update failed when it reaches 20, and startUpdateRom resets it to zero.
	 */
	private int count_getBurnStatus = 0;

	/**
	 * Once set, a pending or in-flight cache-status reschedule reaches getChannelCacheStatus and
	 * sends nothing.
	 */
	private boolean isStopGetChannelCahceStatus = false;
	private CourseCatalogForDatial courseCatalog;
	private IDeviceRequestListener<JojoOSCachestatus> getChannelCacheStatusListener;
	private Runnable myGetChannelCacheStatusRunnable = new Runnable() {
		@Override
		public void run() {
			// Removes any other queued copy of this runnable, so several responses arriving close
			// together lead to only one new request.
			mHandler.removeCallbacks(myGetChannelCacheStatusRunnable);
			getChannelCacheStatus();
		}
	};
	
	/**
	 * Posted 10 seconds after each firmware check ends, whether it succeeded or failed, so
	 * checking continues until the callbacks are removed.
	 */
	private Runnable getUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(this);
			getNewRom();
		}
	};
	
	public WiFiJojoDevice(Context context) {
		init(context);
	}
	
	/**
	 * Copies the IP, UUID and friendly name found by UPnP discovery before init runs.
	 */
	public WiFiJojoDevice(Context context, PltDevice upnpDevice){
		String ipurl = upnpDevice.getmIp();
		this.device_ip = ipurl;
		
		this.device_upnp_identify = upnpDevice.getmUuid();
		this.friendName = upnpDevice.getmFriendlyName();
		init(context);
	}
	
	public WiFiJojoDevice(Context context, String ip) {
		this.device_ip = ip;
		init(context);	
	}

	/**
	 * Called by every command, so the transport always follows the latest online state. For
	 * example, network online, toy offline and firmware "1.1.0.4.1" give 11041, which is not below
	 * 11041, so MQTT is used. The same case with the toy online falls back to HTTP at device_ip.
	 * The controller that is dropped is set to null, so switching back later builds a new
	 * instance.
	 */
	public IWiFiJojoController getController() {
		Log.e("DeviceStatus", "玩具状态 status=="+isOnLine); 		
		if (isNetWorkOnline && isOnLine == false 
				&& isSupportVersion(TOY_REMOTE_SUPPORT_VERSION, true)) {
			if (mqttController == null)
				mqttController = new WiFiJojoMqttController(this);
			httpController = null;
			mController = mqttController;			
		} else {
			if (httpController == null)
				httpController = new WiFiJojoController_(mContext, this, device_ip);
			mqttController = null;
			mController = httpController;
		}
		
		return mController;
	}

	/**
	 * Uses the same condition as getController, but replaces the play-status helper only when the
	 * existing one is of the other kind. If it is already of the right kind, helper stays null and
	 * nothing changes.
	 */
	public void setDevicePlayHelper(){
		IToyPlayStatusHttpHelper helper = null;
		if (isNetWorkOnline && isOnLine == false 
				&& isSupportVersion(TOY_REMOTE_SUPPORT_VERSION, true)) {
			if (toyplay_helper == null) {
				helper = new ToyPlayStatusHttpHelper_Mqtt(this);
				
			} else {
				if (toyplay_helper instanceof ToyPlayStatusHttpHelper) {
					// The old helper is stopped before it is replaced, so the two helpers never
					// poll at the same time.
					toyplay_helper.stopCheckPlayStatus();
					helper = new ToyPlayStatusHttpHelper_Mqtt(this);
				}
			}
		} else {
			if (toyplay_helper == null) {				
				helper = new ToyPlayStatusHttpHelper(this);
				
			} else {
				if (toyplay_helper instanceof ToyPlayStatusHttpHelper_Mqtt) {
					toyplay_helper.stopCheckPlayStatus();
					helper = new ToyPlayStatusHttpHelper(this);
				}
			}
		}
		
		if (helper != null) {
			if (toyplay_helper != null) {
				// Carries the registered play-status listeners over to the new helper, so callers
				// keep getting callbacks across a change of transport.
				helper.addListenerList(toyplay_helper.getListener());
			}
			toyplay_helper = helper;
			// A helper created while status checking is stopped waits for startCheckPlayStatus.
			if (!isStopGetStatus) 
				toyplay_helper.startCheckPlayStatus();
		}
	}
	
	public void setController(IWiFiJojoController controller) {
		this.mController = controller;
	}
	
	/**
	 * The handler is bound to the main looper, so every delayed runnable in this class runs on the
	 * main thread. The toy starts with the MQTT play helper, and setDevicePlayHelper swaps it when
	 * needed.
	 */
	private void init(Context context) {		
		this.mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
		
		toyplay_helper = new ToyPlayStatusHttpHelper_Mqtt(this);
		toydevice_helper = new ToyDeviceStatusHelper(this);
	}
	
	@Override
	public void getDeviceStatus() {
		getController().getStatus();
	}

	@Override
	public void getNickName() {
		getController().getNickName();		
	}
	
	@Override
	public void startCheckPlayStatus() {
		if (toyplay_helper != null){
			// Clears the stop flag first, because getWorkLeftTime and setDevicePlayHelper check
			// it.
			isStopGetStatus = false;
			toyplay_helper.startCheckPlayStatus();
		}
	}

	@Override
	public void addCheckPlayStatusListener(onPlayStatusListener listener) {
		if (toyplay_helper != null){
			toyplay_helper.addListener(listener);
		}
	}

	@Override
	public void removeCheckPlayStatusListener(onPlayStatusListener listener) {
		if (toyplay_helper != null){
			toyplay_helper.removeListener(listener);
		}
	}

	@Override
	public void clearCheckPlayStatusListener() {
		if (toyplay_helper != null){
			toyplay_helper.clearListener();
		}
	}

	@Override
	public void stopCheckPlayStatus() {
		if (toyplay_helper != null){
			// Stopping also clears the helper's listeners, so callers must add them again after a
			// restart.
			isStopGetStatus = true;
			toyplay_helper.stopCheckPlayStatus();
			toyplay_helper.clearListener();
		}
	}
	
	@Override
	public void startCheckDeviceStatus() {
		if (toydevice_helper != null)
			toydevice_helper.startCheckDeviceStatus();
	}

	@Override
	public void addCheckDeviceStatusListener(
			IDeviceRequestListener<IDevice> listener) {
		if (toydevice_helper != null){
			toydevice_helper.addListener(listener);
		}
	}

	@Override
	public void removeCheckDeviceStatusListener(
			IDeviceRequestListener<IDevice> listener) {
		if (toydevice_helper != null){
			toydevice_helper.removeListener(listener);
		}		
	}

	@Override
	public void claerCheckDeviceStatusListener() {
		if (toydevice_helper != null){
			toydevice_helper.clearListener();
		}
	}

	@Override
	public void stopCheckDeviceStatus() {
		if (toydevice_helper != null){
			toydevice_helper.stopChkToyStatus();
			toydevice_helper.clearListener();
		}
	}
	
	@Override
	public void volumeUp() {
		// Each volume step changes the volume by 10 in the requested direction.
		getController().volumeUp(10);
	}
	
	@Override
	public void volumeValue(int values) {
		getController().volumeValue(values);
	}
	
	@Override
	public void volumeDown() {
		getController().volumeDown(10);
	}

	@Override
	public void pause() {
		getController().pause();
	}

	@Override
	public void resume() {
		getController().resume();
	}

	@Override
	public void seekTo(int position) {
		getController().seekTo(position);
	}
	
	@Override
	public void previous() {
		getController().previous();
	}

	@Override
	public void next() {
		getController().next();
	}
	
	@Override
	public void jumpTo(int value) {
		getController().jumpTo(value);
	}
	
	@Override
	public void getPlayList() {
		getController().getPlayList();
	}
	
	@Override
	public void setPlayList(List<Story> storyList, int index) {
		// storyList must not be null. Entries that are null or have no audio file are skipped,
		// because storyToJojoOsItem reads that file. index is forwarded as given, and nothing is
		// sent if no entry remains.
		int size = storyList.size();
		if (size > 0) {
			List<JojoOSStoryItem> musicList = new ArrayList<JojoOSStoryItem>();
			for (int i=0; i<size; i++) {
				Story item = storyList.get(i);
				if (item != null && item.getAudioFileSingle() !=null)
					musicList.add(storyToJojoOsItem(item));				
			}
			
			if(musicList.size() > 0)
				getController().setPlayList(musicList, index);
		}
	}
	
	/**
	 * Unlike setPlayList, every entry is converted without filtering and sent whenever the list is
	 * non-empty.
	 */
	public void setStoryItemPlayList(List<StoryItem> storyList, int index) {
		int size = storyList.size();
		if (size > 0) {
			List<JojoOSStoryItem> musicList = new ArrayList<JojoOSStoryItem>();
			for (int i=0; i<size; i++) {
				StoryItem item = storyList.get(i);
				musicList.add(storyItemToJojoOsItem(item));
			}			
			getController().setPlayList(musicList, index);
		}	
	}
	

	
	/**
	 * A null or empty list sends nothing.
	 */
	public void addFavorateList(List<Story> listItem){
		if(listItem != null && listItem.size() > 0){
			List<JojoOSStoryItem> storySimples = new ArrayList<JojoOSStoryItem>();
			for(Story item : listItem){
				storySimples.add(storyToJojoOsItem(item));
			}
			getController().addFavorateList(storySimples);
		}
	}
	/**
	 * Takes the URL and duration from the story's single audio file, so that file must be
	 * non-null.
	 */
	private JojoOSStoryItem storyToJojoOsItem(Story story){
		JojoOSStoryItem osItem = new JojoOSStoryItem();
		osItem.setFileUrl(story.getAudioFileSingle().getUrl());
		osItem.setDuration(story.getAudioFileSingle().getDuration());
		osItem.setId(story.getId());
		osItem.setCustomId(story.getCustomId());
		osItem.setTitle(story.getTitle());
		osItem.setIconUrl(story.getIcon_img());
		return osItem;
	}
	
	/**
	 * The duration and id strings are parsed with Integer.valueOf: "125" becomes 125, and a
	 * non-numeric string throws NumberFormatException. The fields map the reverse way to
	 * parse_story_list.
	 */
	private JojoOSStoryItem storyItemToJojoOsItem(StoryItem item){
		JojoOSStoryItem osItem = new JojoOSStoryItem();
		osItem.setFileUrl(item.getStoryUrl());
		osItem.setDuration(Integer.valueOf(item.getStorySecond()));
		osItem.setId(Integer.valueOf(item.getNewStoryID()));
		osItem.setCustomId(item.getStoryID());
		osItem.setTitle(item.getStoryName());
		osItem.setIconUrl(item.getIconUrl());
		
		return osItem;
	}
	
	public void deleteFavorateList(List<StoryItem> listItem){
		if(listItem != null && listItem.size() > 0){
			List<JojoOSStoryItem> storySimples = new ArrayList<JojoOSStoryItem>();
			for(StoryItem item : listItem){
				storySimples.add(storyItemToJojoOsItem(item));
			}
			getController().deleteFavorateList(storySimples);
		}
	}

	/**
	 * 设置收藏内容
	 */
	@Override
	public void setFavoratePost(Story storyIem) {
		if (storyIem != null)
			getController().setNewFavPost(storyToJojoOsItem(storyIem));
	}
	
	@Override
	public void getFavorates() {
		getController().getFavorates();
	}
	
	@Override
	public void playFavList(int index) {
		getController().playFavList(index);
	}
	
	@Override
	public void delFavorate(StoryItem storyItem) {
		// Deletes by the item's custom id. delDirPath below uses the same controller call with a
		// directory path instead.
		getController().delFavorate(storyItem.getStoryID(), WiFiJojoDevice.DeleteLocalType.CustomID);
	}

	public void delDirPath(String dirpth) {
		getController().delFavorate(dirpth, WiFiJojoDevice.DeleteLocalType.DirPath);
	}
	
	/**
	 * The record-list operations and the network setters further down are empty on this device and
	 * send nothing to the controller.
	 */
	@Override
	public void getRecordList() {
	}

	@Override
	public void playRecordList(int index) {
	}

	@Override
	public void getRecord(int index) {
	}

	@Override
	public void delRecord(int index) {
	}
	
	@Override
	public void timeSync(String time) {
		getController().timeSync(time);
	}

	@Override
	public void setAlarmClock(int clockNo, String time,Map<Integer, String> mode) {
		// Builds a seven-part day string from mode keys 6, 0, 1, 2, 3, 4, 5 in that order. For
		// example, 6="1", 1="1" and the rest "0" give "1010000". A missing key adds the text
		// "null", because that is how Java concatenates a null.
		String strday = "";
		strday+=mode.get(6);
		strday+=mode.get(0);
		strday+=mode.get(1);
		strday+=mode.get(2);
		strday+=mode.get(3);
		strday+=mode.get(4);
		strday+=mode.get(5);
		getController().setAlarmClock(clockNo, time, strday);
	}

	@Override
	public void enableOrDisableAlarmClock(int clockNo, int operation, String time, String mode) {
		getController().enableOrDisableAlarmClock(clockNo, operation, time, mode);
	}
	
	@Override
	public void getAlarmClock(int clockNo) {
		getController().getAlarmClock(clockNo);
	}
	
	@Override
	public void setAlarmMusic(int clockNo, String recordName) {
		getController().setAlarmMusic(clockNo, recordName);
	}

	@Override
	public void getAlarmDownloadStatus(int clockNo) {
		getController().getAlarmDownloadStatus(clockNo);
	}

	@Override
	public void setAlarmMusicDefault(int clockNo) {
		getController().setAlarmMusicDefault(clockNo);
	}

	@Override
	public void enPowerClock(int ctr, int hour, int minute) {
		// Pads hour and minute to two digits and fixes the seconds at "00": hour 7 and minute 5
		// give "070500".
		String hour2 = new DecimalFormat("00").format(hour);
		String minute2 = new DecimalFormat("00").format(minute);
		String time = hour2+minute2+"00";
		getController().enPowerClock(ctr, time);
	}

	@Override
	public void setPowerClock(int hour, int minute) {
		String hour2 = new DecimalFormat("00").format(hour);
		String minute2 = new DecimalFormat("00").format(minute);
		String time = hour2+minute2+"00";
		getController().setPowerClock(time);
	}

	@Override
	public void getPowerClock() {
		getController().getPowerClock();
	}
	
	@Override
	public void setWorkTime(int time) {
		getController().setWorkTime(time);
	}
	
	@Override
	public void getWorkTime() {
		getController().getWorkTime();
	}

	@Override
	public void getWorkLeftTime() {
		// Skipped while play-status checking is stopped. This also ends the one-second retry loop
		// started in onGetWorkTimeLeft.
		if (!isStopGetStatus) 
			getController().getWorkLeftTime();
	}
	
	@Override
	public void stopGetWorkLeftTime() { 
		stopSleepTimeCount();
	}
	
	@Override
	public void setNickName(String InfoValue) throws UnsupportedEncodingException {
		getController().setNickName(InfoValue);	
	}
	
	@Override
	public void setSSID(String ssid) {
	}
	
	@Override
	public void setNetwork(int mode, String password) {
	}

	@Override
	public void setSSIDNetwork(String ssid, String password) {
	}

	@Override
	public void PowerOff() {
		getController().PowerOff();
	}
	
	@Override
	public void reboot() {
		getController().reboot();
	}
	
	@Override
	public void restoreToDefault() {
		getController().restoreToDefault();
	}
	
	@Override
	public void setPowerManage(int mode) {
		getController().setPowerManage(mode);
	}
	
	@Override
	public void getPowerManage() {
		getController().getPowerManage();
	}
	
	@Override
	public void setPowerWifiDown() {
		
	}
	
	@Override
	public void familyFastCheck(IDeviceRequestListener<String> listener) {
		
	}
	
	@Override
	public void setCheckTime(int second) {
		getController().setCheckTime(second);		
	}
	
	@Override
	public void getCheckTime() {
		getController().getCheckTime();
	}
	
	@Override
	public void getChildLock() {
		getController().getChildLock();
	}
	
	@Override
	public void setChildLock(int mode) {
		getController().setChildLock(mode);
	}
	
	public void getLight() {
		getController().getLight();
	}
	
	/**
	 * 设置灯光 
	 */
	public void setLight(int mode) {
		getController().setLight(mode);
	}
	
	public void setChannelCacheCount(int count) {
		getController().setChannelCacheCount(count);
	}
	
	public void getChannelCacheCount() {
		getController().getChannelCacheCount();
	}
	
	public void setChannelSeekTo(int index, int position) {
		getController().setChannelSeekTo(index, position);
	}
	
	/**
	 * 传给控制器的值与 playMode 相反：0 转为 1，其余转为 0
	 */
	public void setCoursePlayMode(int playMode) {
		int mode = playMode == 0 ? 1 : 0;
		getController().setCoursePlayMode(mode);
	}
	
	/**
	 * Sends one request. Each response then schedules the next request through
	 * onGetChannelCacheStatus, 5 seconds later.
	 */
	public void startGetChannelCacheStatus() {
		isStopGetChannelCahceStatus = false;
		getChannelCacheStatus();
	}
	
	private void getChannelCacheStatus() {
		if (!isStopGetChannelCahceStatus)
			getController().getChannelCacheStatus();
	}
	
	/**
	 * Setting the flag matters as well as removing the runnable. A response already on its way
	 * will still post one more runnable, and that run then finds the flag set and sends nothing.
	 */
	public void stopGetChannelCacheStatus() {
		isStopGetChannelCahceStatus = true;
		getChannelCacheStatusListener = null;
		mHandler.removeCallbacks(myGetChannelCacheStatusRunnable);
	}
	
	public void notifySetChannel(String ChannelName) {
		getController().notifySetChannel(ChannelName);
	}
	public void notifySetChannel(String ChannelName,boolean isupdate,int course_index) {
		getController().notifySetChannel(ChannelName,isupdate,course_index);
	}
	/**
	 * 设置播放模式：102 转为 1，103 转为 2，其余转为 0
	 */
	@Override
	public void playerModeCmd(int playMode) {		
		int mode = 0;
		switch(playMode) {
		case 102:
			mode = 1;
			break;
		case 103:
			mode = 2;			
			break;
		case 104:
			
			break;	
		}
		getController().playerModeCmd(mode);
	}
	
	@Override
	public void clearAllCMD() {
	}

	@Override
	public void getPlayerStatus() {
		getController().getPlayerStatus();
	}
	
	@Override
	public void getNewRom() {
		getController().getNewRom();
	}
	
	@Override
	public void setHasUpdateListener(IUpdateListener listener) {
		update_listener = listener;
	}

	@Override
	public void startUpdateRom() {
		this.isBurnFail = false;
		count_getBurnStatus = 0;
		isStartUpdate = false;
		getController().startUpdateRom();
	}
	
	public void getUpdateProgress() {
		getController().getUpdateProgress();
	}
	
	@Override
	public boolean isCanSetPlayMode() {
		return true;
	}
	
	@Override
	public List<StoryItem> parse_story_list(String json) {
        Gson gson = new Gson();
		// Returns null when Gson yields no result or the story list is empty. Otherwise each
		// non-null entry becomes a StoryItem with its numeric fields turned into strings; for
		// example, duration 125 becomes "125".
		JojoOSStoryList result = gson.fromJson(json, new TypeToken<JojoOSStoryList>(){}.getType());
		if(result != null && result.getStorySimples().size() > 0){
			List<StoryItem> musicList = new ArrayList<StoryItem>();
			for(int i=0;i<result.getStorySimples().size();i++)
			{
				JojoOSStoryItem osItem = result.getStorySimples().get(i);
				if(osItem!=null)
				{
					StoryItem item = new StoryItem();
					item.setStoryUrl(osItem.getFileUrl());
					item.setStorySecond(osItem.getDuration()+"");
					item.setStoryID(osItem.getCustomId());
					item.setNewStoryID(osItem.getId()+"");
					item.setStoryName(osItem.getTitle());
					item.setAlreadydown(osItem.getAlreadyDownload()+"");
					item.setIconUrl(osItem.getIconUrl());
					item.setFileSize(osItem.getFileSize()+"");
					
					musicList.add(item);
				}
			}
			Log.d("IDevice", "playList size"+musicList.size());
			return musicList;
		}
		return null;
	}
	
	@Override
	public List<onPlayStatusListener> getPlayStatusListenerList() {
		// Returns the current helper's own list, which setDevicePlayHelper hands on to a
		// replacement helper.
		return toyplay_helper.getListener();
	}
	
	@Override
	public List<IDeviceRequestListener<IDevice>> getDeviceStatusLinstenerList() {
		return toydevice_helper.getListener();
	}

	public IDeviceRequestListener<JojoOSCachestatus> getGetChannelCacheStatusListener() {
		return getChannelCacheStatusListener;
	}

	public void setGetChannelCacheStatusListener(
			IDeviceRequestListener<JojoOSCachestatus> getChannelCacheStatusListener) {
		this.getChannelCacheStatusListener = getChannelCacheStatusListener;
	}
	
	public boolean isSupportBatch() {
		
		// Batch support counts a firmware equal to 10100 as supported, while isSupportSetCourse
		// needs a firmware strictly above 11031.
		return isSupportVersion(10100, true);
	}
	
	public boolean isSupportSetCourse() {
		return isSupportVersion(11031, false);
	}
	
	/**
	 * Returns false when no base info or firmware string is known. Otherwise the dots are removed
	 * and the rest parsed as an integer, so the firmware must contain only digits and dots or
	 * Integer.valueOf throws. isContain makes the test "at least" instead of "greater than". For
	 * example, "1.1.0.4.1" gives 11041, which passes (11041, true) and fails (11041, false).
	 */
	private boolean isSupportVersion(int version, boolean isContain) {
		boolean result = false;
		if (device_base_info == null || Utils.isEmpty(device_base_info.getFirmware()))
			return result;
		String s = device_base_info.getFirmware().replace(".", "");
		int vNumber = Integer.valueOf(s);
		if (isContain) {
			if (vNumber == version) {
				result = true;
			} else if (vNumber > version) {
				result  = true;
			}
		} else {
			result = vNumber > version ? true : false;
		}
		
		return result;
	}
	
	public void getCurrentCourseCatalog(final V3FMHelper.IBaseListener<CourseCatalogForDatial> callback) {
		// Needs device_base_info to be set. A successful result is cached in courseCatalog before
		// the callback runs; a failure leaves the cache unchanged.
		V3FMHelper.getInstance().getCourseCatalogInfo(this.device_base_info.getUuid(), new V3FMHelper.IBaseListener<CourseCatalogForDatial>(){
			@Override
			public void onSuccess(BaseResult<CourseCatalogForDatial> result) {	
				courseCatalog = result.getData();
				if (callback != null)
					callback.onSuccess(result);
			}

			@Override
			public void onFailure(int errorcode) {	
				if (callback != null)
					callback.onFailure(errorcode);
			}				
		}, this);		
	}
	
	public void subscribeTopic(){
		// Only the broadcast topic is subscribed here, and disSubscribeTopic removes the same
		// topic.
		MqttMessageService.getInstance().subscribe(getMqttSubscribeTopic_Broadcast());
	}
	
	public void disSubscribeTopic(){
		MqttMessageService.getInstance().unSubscribe(getMqttSubscribeTopic_Broadcast());
	}
	
	public String getMqttSubscribeTopic(){
		// The first %s becomes "TP4BET" and the second the device UUID. For UUID "abc" this gives
		// "ralneza/message/private/TP4BET/td-v1-TP4BET-abc/msg". It needs device_base_info to be
		// set.
		return String.format(subscribeToipc, "TP4BET", device_base_info.getUuid());
	}
	
	public String getMqttSubscribeTopic_Broadcast(){
		return String.format(subscribeToipc_broadcast, "TP4BET", device_base_info.getUuid());
	}
	
	/**
	 * Produces the same string as getMqttSubscribeTopic, because the two templates are equal.
	 */
	public String getSendMessageTopic(){
		return String.format(sendMessageTopic, "TP4BET", device_base_info.getUuid());
	}

	
	public CourseCatalogForDatial getCourseCatalog() {
		return courseCatalog;
	}

	public void setCourseCatalog(CourseCatalogForDatial courseCatalog) {
		this.courseCatalog = courseCatalog;
	}
	
	@Override
	public void onGetMvRemoteUpdateStartCheck(int errorCode) {
		// Listeners are called while holding obj, the same lock every message callback in this
		// class takes, so they are never called at the same time as each other.
		synchronized (obj) {
			for (IDeviceMessageListener listener : deviceMessageListenerList) {
				listener.onGetMvRemoteUpdateStartCheck(errorCode);
			}
		}
	}

	@Override
	public void onGetMvRemoteUpdateStatus(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener listener : deviceMessageListenerList) {
				listener.onGetMvRemoteUpdateStatus(errorCode);
			}
		}
	}
	
	@Override
	public void onGetMvRemoteUpdateStart(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener listener : deviceMessageListenerList) {
				listener.onGetMvRemoteUpdateStart(errorCode);
			}
		}
	}

	@Override
	public void onGetMvRemoteUpdateStatus_2(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener listener : deviceMessageListenerList) {
				listener.onGetMvRemoteUpdateStatus_2(errorCode);
			}
		}
	}
	
	@Override
	public void onGetNewRom(int errorCode, final Map<String, String> data) {
		synchronized (obj) {
			// Only code 200 starts the server lookup. Listeners get the raw result below in every
			// case, before the HTTP answer comes back.
			if(errorCode == 200)
			{
				getNewRomInfo(data.get("version"), data, new IUpdateInfoCommandCallBack(){

					@Override
					public void onSuccess(Map<String, String> data,
							JojoOSUpdateInfo updateinfo) {
						try {						
							// The toy reports an available update with "value" equal to "1". Any
							// other value, or no value, takes the no-update branch.
							if(data != null && data.containsKey("value")
									&& data.get("value").equals("1"))
							{
								Log.i("toyupdate","有更新");
								Log.i("toyupdate",update_listener+"===listener");
								// 发现有更新
								hasupdate = true;
								Log.i("toyupdate",update_listener+"===listener11111");
								currentRomInfo = new newToyRomInfo();
								
								// getNewRomInfo passes null update info when the HTTP request
								// itself fails. In that case only the version reported by the toy
								// is known, and the other fields are left empty.
								if(updateinfo == null)
								{
									currentRomInfo.setMajorversion("");
									currentRomInfo.setPosttime("");
									currentRomInfo.setRominfo("");
									currentRomInfo.setVersion(data.get("version"));
									currentRomInfo.setVerurl("");
									currentRomInfo.setForceUpdate(false);
								}
								else
								{
									JojoOSUpdateInfo.UpdateInfo info = updateinfo.getInfo();
									Log.i("toyupdate"," 服务器返回数据===>>"+info.getUpdate_tip());
									currentRomInfo.setMajorversion("");

									// update_time is read as epoch milliseconds and formatted as a
									// day in the default time zone. Long.valueOf throws on a
									// non-numeric value, and the catch below absorbs that.
									Date date = new Date(Long.valueOf(info.getUpdate_time()));
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									String time = sdf.format(date);
									
									currentRomInfo.setPosttime(time+"");
									currentRomInfo.setRominfo(info.getUpdate_tip());
									currentRomInfo.setVersion(info.getVersion());
									currentRomInfo.setVerurl("");
									
									// Server mode 1 marks the update as forced; any other mode
									// leaves it optional.
									if(info.getMode() == 1){
										currentRomInfo.setForceUpdate(true);
									}
									else
									{
										currentRomInfo.setForceUpdate(false);
									}
								}
								
								// Announces the update only when the version differs from the last
								// one announced. A repeat check that finds the same version
								// updates the stored info without calling onHasUpdate.
								if(lastToyUpdateRomInfo == null || !lastToyUpdateRomInfo.getVersion().equals(currentRomInfo.getVersion()))
								{
									if (update_listener != null) {
										update_listener.onHasUpdate(currentRomInfo);
									}
								}
								lastToyUpdateRomInfo = currentRomInfo;
								
							}
							else {
								hasupdate = false;
								// Forgetting the last update means the same version is announced
								// again if it comes back later.
								lastToyUpdateRomInfo = null;
								if (update_listener != null) {
									update_listener.onNoUpdate(device_base_info.getFirmware().trim());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						finally{
							// Runs in every case, including after an exception, so the periodic
							// check never stops here.
							mHandler.postDelayed(getUpdateRunnable, 10*1000);	
						}
					}

					@Override
					public void onFailure(int errorCode) {
						mHandler.postDelayed(getUpdateRunnable, 10*1000);
						// The listener hears about a failure only when no update is known and none
						// is running. Code -4001 counts as "no update". Other codes, such as -2001
						// (no usable network) or -1003 (unreadable reply) from getNewRomInfo, are
						// reported as check failures.
						if (!hasupdate && !isStartUpdate) {							
							if(errorCode == -4001){
								if (update_listener != null) {
									update_listener.onNoUpdate(device_base_info.getFirmware().trim());
								}
							}
							else
							{							
								if (update_listener != null) {
									update_listener.onCheckUpdateFailure(device_base_info.getFirmware().trim(), errorCode);
								}
							}
						}					
					}
					
				}, this);							
			}
			
			for (IDeviceMessageListener listener : deviceMessageListenerList) {
				listener.onGetNewRom(errorCode, data);
			}
		}
	}
	
	@Override
	public void onGetNewRomInfo(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener listener : deviceMessageListenerList) {
				listener.onGetNewRomInfo(errorCode);
			}
		}
	}
	
	@Override
	public void onStartUpdateRom(int errorCode) {
		synchronized (obj) {
			if(errorCode == 200)
			{
				// A successful start sets isStartUpdate, which keeps the one-second progress
				// polling in onGetUpdateProgress going.
				isStartUpdate = true;
				
				if (update_listener != null) {
					update_listener.onUpdating(currentRomInfo);
				}
				getUpdateProgress();
			}
			else
			{
				isBurnFail = true;
				isStartUpdate = false;
				hasupdate = false;
				
				if (update_listener != null) {
					update_listener.onUpdateFailure(currentRomInfo);
				}
			}
			
			for (IDeviceMessageListener listener : deviceMessageListenerList) {
				listener.onStartUpdateRom(errorCode);
			}
		}
	}
	
	@Override
	public void onGetUpdateProgress(int errorCode, final Map<String, String> updatedata) {
		synchronized (obj) {
			if(updatedata != null && updatedata.containsKey("status")) {
				// Integer.parseInt throws if status is not numeric. Statuses 0 to 2 are still in
				// progress, 3 means there is nothing to update, 4 is failure, and any other value
				// counts toward the 20-response limit.
				int status = Integer.parseInt(updatedata.get("status"));
				
				switch (status) {
				case 0:
				case 1:
				case 2:
					break;
				case 3:
					
					hasupdate = false;
					isStartUpdate = false;
					lastToyUpdateRomInfo = null;
					
					if (update_listener != null) {
						update_listener.onNoUpdate(null);
					}
					
					// Returning here stops polling for good and skips the listener notification at
					// the end for this response.
					return;
				case 4:
					isBurnFail = true;
					isStartUpdate = false;
					hasupdate = false;
					
					if (update_listener != null) {
						update_listener.onUpdateFailure(currentRomInfo);
					}
					break;
				default:
					count_getBurnStatus++;
					break;
				}
				
				if(updatedata.containsKey("percent")){
					// A percent of 100 reports success and ends the one-second polling below.
					current_update_progress = Integer.valueOf(updatedata.get("percent"));
					
					if(current_update_progress == 100) {
						isStartUpdate = false;
						hasupdate = false;
						if (update_listener != null) {
							update_listener.onUpdateSuccess(currentRomInfo);
						}
					}
				} 
			} else {
				count_getBurnStatus++;
			}
			
			// Checks for exactly 20. Failure sets isBurnFail and stops polling, so the count does
			// not go above 20. At one request per second, 20 responses without a usable status
			// fail the update after about 20 seconds.
			if(count_getBurnStatus == 20){
				isBurnFail = true;
				isStartUpdate = false;
				hasupdate = false;
				
				if (update_listener != null) {
					update_listener.onUpdateFailure(currentRomInfo);
				}	
			}
			
			// While the update runs and no failure is recorded, the progress is queried again every second.
			if(isBurnFail == false && isStartUpdate){
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getUpdateProgress();
					}
				}, 1000);		
			}
			
			// Listeners get every progress response except those with status 3, which return
			// early.
			for (IDeviceMessageListener listener : deviceMessageListenerList) {
				listener.onGetUpdateProgress(errorCode, updatedata);
			}
		}
	}

	@Override
	public void onGetChannelCacheStatus(int errorCode, JojoOSCachestatus caaheStatus) {
		// Schedules the next poll 5 seconds later whatever errorCode is. The runnable checks the
		// stop flag through getChannelCacheStatus.
		mHandler.postDelayed(myGetChannelCacheStatusRunnable, 5*1000);
		super.onGetChannelCacheStatus(errorCode, caaheStatus);
	}
	
	@Override
	public void onSetWorkTime(int errorCode) {
		// After a successful set, the toy is asked for the time left. After a failure, the local
		// countdown is started at zero.
		if (errorCode == 200) {
			getWorkLeftTime();
		} else {
			startSleepTimeCount(0);
		}
		
		super.onSetWorkTime(errorCode);		
	}
	
	@Override
	public void onGetWorkTimeLeft(int errorCode, int time) {
		super.onGetWorkTimeLeft(errorCode, time);
		// On success, the local countdown starts from the time the toy reports. On failure, the
		// query is retried every second until it succeeds or status checking is stopped.
		if (errorCode == 200) {
			startSleepTimeCount(time);
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getWorkLeftTime();
				}
			}, 1000);
		}
	}
	
	/**
	 * With no usable network, the listener gets -2001 and no request is sent. A reply with status
	 * 200 goes to onSuccess; any other status goes to onFailure with that status, and an
	 * unreadable reply gives -1003. A failed request calls onSuccess with null update info, which
	 * onGetNewRom handles as shown above. tag is passed to the request unchanged.
	 */
	public void getNewRomInfo(String version, Map<String, String> update, IUpdateInfoCommandCallBack listener, Object tag) {
		if(!NetWorkTypeUtil.isCanAcceptNetWork())
		{
			if (listener != null)
				listener.onFailure(-2001);
			return;
		}
		
		// The anonymous request listener can only read final locals, so the arguments are copied
		// here.
		final IUpdateInfoCommandCallBack mlistener = listener;
		final Map<String, String> mupdate = update;
		
		final String url = "http://api.vendor.example/SmartHardware//api/projectRom/info?projectId=1&version="+encodeQueryValue(version);

		WadBaseController.getInstance(mContext).newStringRequestNoHeader(url, new IRequestListener(){

			@Override
			public void onSuccess(String content) {
				try {
					Log.i("toyupdate",url + "=====" +content);
				    BaseResult<JojoOSUpdateInfo> data = WadBaseController.getInstance(mContext).gson.fromJson(content, new TypeToken<BaseResult<JojoOSUpdateInfo>>(){}.getType());				
					if(data.getStatus() == 200)
					{
						JojoOSUpdateInfo updateinfo = data.getData();						
						if (mlistener != null) {
							mlistener.onSuccess(mupdate, updateinfo);
						}						
					}
					else
					{
						if (mlistener != null) {
							mlistener.onFailure(data.getStatus());
						}					
					}						
				} catch (Exception e) {
					e.printStackTrace();
					if (mlistener != null) {
						mlistener.onFailure(-1003);
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				try {
					if (mlistener != null) {
						mlistener.onSuccess(mupdate, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}, tag);
		
	}

	private static String encodeQueryValue(String value) {
		try {
			// String.valueOf turns a null version into the text "null". Spaces become '+', so "a
			// b" is sent as "a+b". UTF-8 is a charset every Java platform must support, so the
			// catch branch is not expected to run.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
