/*
 * Defines an abstract toy device that declares the control operations concrete devices must
 * implement, and that itself acts as an IDeviceMessageListener forwarding every result callback to
 * its registered message listeners. Callbacks arrive through the on* methods, and each one walks
 * deviceMessageListenerList while holding the shared lock obj, which the add, remove and set
 * methods also take. onDeviceStatus and onGetNickName also refresh the cached device_base_info,
 * and onDeviceStatus clears the firmware update flags once the reported firmware matches
 * currentRomInfo. A separate java.util.Timer runs a one-minute sleep countdown that reports each
 * second to an ISleepTimeCounterListener.
 */
package com.ralneza.jojo.device;

import android.os.Handler;

import com.ralneza.jojo.app.model.appupdate.newToyRomInfo;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.helper.IDeviceMessageListener;
import com.ralneza.jojo.device.helper.IDeviceRequestListener;
import com.ralneza.jojo.device.helper.IDeviceStatsuListener;
import com.ralneza.jojo.device.helper.ISleepTimeCounterListener;
import com.ralneza.jojo.device.helper.IToyPlayStatusHttpHelper;
import com.ralneza.jojo.device.helper.IUpdateListener;
import com.ralneza.jojo.device.helper.ToyDeviceStatusHelper;
import com.ralneza.jojo.device.helper.onPlayStatusListener;
import com.ralneza.jojo.device.model.DeviceAlarmModel;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.device.model.DevicePlayStatus;
import com.ralneza.jojo.device.model.smartdevice.StoryItem;
import com.ralneza.jojo.device.model.wifidevice.JojoOSCachestatus;
import com.ralneza.jojo.resource.model.Story;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Each instance is both a command target for callers and a listener for its own results, so a
 * subclass can pass itself wherever an IDeviceMessageListener is expected and have the outcome
 * reach every registered message listener.
 */
public abstract class IDevice implements IDeviceMessageListener,
		Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * STATUS_CONNECTED, STATUS_BROKEN and STATUS_DIE (0, 1, 2) are the only status values declared
	 * here; setToystatus stores whatever int it is given without checking it against them.
	 */
	public static final int STATUS_CONNECTED = 0;

	public static final int STATUS_BROKEN = 1;

	public static final int STATUS_DIE = 2;
	
	public final static String DEVICE_CONNECTED_ACTION = "com.jojotoy.device.connected";

    public final static String DEVICE_BROKEN_ACTION = "com.jojotoy.device.broken";
    
    public final static String DEVICE_DIE_ACTION = "com.jojotoy.device.die";
	/**
	 * Selection flag that is only read and written through isSelect and setSelect; nothing else in
	 * this class depends on it.
	 */
	protected boolean isSelect = false;

	/**
	 * Null until the first onDeviceStatus with errorCode 200, which replaces it, after which
	 * onGetNickName patches its nickname in place.
	 */
	public DeviceBaseInfo device_base_info;
	public DevicePlayStatus device_play_info;
	public String device_ip;
	public String device_upnp_identify;
	public String updateInfo;
	/**
	 * Read only in onDeviceStatus: while isStartUpdate is set, its version string is matched
	 * against the firmware the device reports, to detect that an update has finished.
	 */
	public newToyRomInfo currentRomInfo;
	/**
	 * Plain ArrayList that is not guarded by obj, unlike the message listener list; add allows
	 * duplicates, and remove drops only the first element that is equals to the argument.
	 */
	protected List<IDeviceStatsuListener> deviceStatusListener = new ArrayList<IDeviceStatsuListener>();
	
	protected ToyDeviceStatusHelper toydevice_helper;
	protected IToyPlayStatusHttpHelper toyplay_helper;
	protected IUpdateListener update_listener;
	protected ISleepTimeCounterListener sleepListener;
	/**
	 * Single lock for deviceMessageListenerList: every add, remove, replace and dispatch in this
	 * class synchronizes on it, so a dispatch never runs while another thread is changing the list
	 * through these methods.
	 */
	protected Object obj = new Object();
	public String friendName;
	protected Handler mHandler;
	/**
	 * hasupdate and isStartUpdate are both cleared by onDeviceStatus when the reported firmware
	 * matches currentRomInfo, and then update_listener.onUpdateSuccess(null) is called.
	 */
	public boolean hasupdate = false;
	public boolean isStartUpdate = false;
	public int current_update_progress = 0;
	/**
	 * Starts as STATUS_CONNECTED and changes only through setToystatus.
	 */
	private int mToystatus= STATUS_CONNECTED;
	public boolean isOnLine = true;
	public boolean isNetWorkOnline = false;
	public boolean isStopGetStatus = true;
	/**
	 * A Vector, so single add and remove calls are synchronized on the list itself as well as on
	 * obj; setDeviceMessageListenerList can replace it with any List implementation.
	 */
	protected List<IDeviceMessageListener>deviceMessageListenerList = new Vector<IDeviceMessageListener>();
	public int updateStatus;
    /**
     * 获取某一个设备是否被选中
     * @return
     */
    public boolean isSelect() {
		return isSelect;
	}
    /**
     * 设置某一个设备是否被选中
     * @param isSelect
     */
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
	
	/**
	 * 获取某一个设备的状态事件监听器
	 * @return
	 */
	public List<IDeviceStatsuListener> getDeviceStatusListener() {
		return deviceStatusListener;
	}
    /**
     * 设置某一个设备的事件监听器
     * @param deviceStatusListener
     */
	public void setDeviceStatusListener(
			List<IDeviceStatsuListener> deviceStatusListener) {
		this.deviceStatusListener = deviceStatusListener;
	}
    /**
     * 添加某一个设备的状态事件监听器
     * @param listener
     */
	public void addIDeviceStatsuListener(IDeviceStatsuListener listener){
		deviceStatusListener.add(listener);
	}
	/**
	 * 删除某一个设备的状态事件监听器
	 * @param listener
	 */
	public void removeIDeviceStatsuListener(IDeviceStatsuListener listener){
		deviceStatusListener.remove(listener);
	}
	
	
	
	/**
	 * 获取某一个设备的消息监听器
	 * @return
	 */
	public List<IDeviceMessageListener> getDeviceMessageListenerList() {
		// Returns the live list rather than a copy, so the lock covers only the read and the log
		// line; a caller that iterates or changes the result later does so outside obj.
		synchronized (obj) {
			Log.i("Listener",":get listener:"+deviceMessageListenerList.size());
			return deviceMessageListenerList;
		}
	}
    /**
     * 设置某一个设备的消息监听器集合
     * @param deviceMessageListener
     */
	public void setDeviceMessageListenerList(
			List<IDeviceMessageListener> deviceMessageListener) {
		// Swaps in the caller's list as the dispatch target; listeners registered on the old list
		// stop receiving callbacks, and later changes the caller makes to its own list take effect
		// directly.
		synchronized (obj) {
			this.deviceMessageListenerList = deviceMessageListener;
			Log.i("Listener",":set listener:"+deviceMessageListener.size());
		}
	}
	/**
	 * 添加某一个设备的监听器
	 * @param IDeviceMessageListener
	 */
	public void addDeviceMessageListener(IDeviceMessageListener IDeviceMessageListener) {
		// No duplicate check is done, so adding the same listener twice makes it receive every
		// callback twice.
		synchronized (obj) {
			deviceMessageListenerList.add(IDeviceMessageListener);
			Log.i("Listener",":add listener:"+deviceMessageListenerList.size());
		}
	}
	/**
	 * 添加某一个设备的监听器集合
	 * @param IDeviceMessageListener
	 */
	public void addDeviceMessageListenerList(List<IDeviceMessageListener> IDeviceMessageListener) {
		synchronized (obj) {
			deviceMessageListenerList.addAll(IDeviceMessageListener);
			Log.i("Listener",":add all listener:"+deviceMessageListenerList.size());
		}
	}
	/**
	 * 删除某一个设备的监听器
	 * @param IDeviceMessageListener
	 */
	public void removeDeviceMessageListener(
			IDeviceMessageListener IDeviceMessageListener) {
		// Matches by identity (==), not equals, and keeps iterating after a hit, so every copy of
		// the same instance is removed; a null argument leaves the list untouched.
		synchronized (obj) {
			if (IDeviceMessageListener != null) {
				Iterator<IDeviceMessageListener> iterator = deviceMessageListenerList
						.iterator();
				while (iterator.hasNext()) {
					IDeviceMessageListener item = iterator.next();
					Log.i("Listener",":remove listener:"+"device"+item+"==>size:"+deviceMessageListenerList.size());
					if (item == IDeviceMessageListener)
						iterator.remove();
				}
			}
		}
	}
	/**
	 * 删除全部设备的监听器
	 */
	public void removeAllDeviceMessageListener() {
		// Empties the list one element at a time through the iterator, logging each listener
		// before it is removed.
		synchronized (obj) {
			Iterator<IDeviceMessageListener> iterator = deviceMessageListenerList
			.iterator();
			while (iterator.hasNext()) {
				IDeviceMessageListener item = iterator.next();
				Log.i("Listener",":remove all listener:"+"device"+item+"==>size:"+deviceMessageListenerList.size());
				iterator.remove();
				
			}
		}
	}
	public Handler getHandler() {
		return mHandler;
	}
	
	
	
	
	
	public int getToystatus() {
		return mToystatus;
	}
	public void setToystatus(int toystatus) {
		mToystatus=toystatus;
	}
	/**
	 * The abstract members from here to getAlarmDownloadStatus are the operations each concrete
	 * device implements; none has a body here, so what they send and when the matching on*
	 * callback fires depends on the subclass.
	 */
	public abstract void PowerOff();
	
	public abstract void resume();
	
	
	public abstract void seekTo(int position);
	
	public abstract void previous();
	
	public abstract void next();
	
	public abstract void jumpTo(int position);
	
	public abstract void reboot();
	
	public abstract void restoreToDefault();
	
	public abstract void setSSIDNetwork(String ssid,String password);
	
	public abstract void setSSID(String ssid);
	
	public abstract void setNetwork(int mode, String config);
	
	public abstract void volumeValue(int volume);
	
	public abstract void volumeUp();
	
	public abstract void volumeDown();
	
	public abstract void timeSync(String time);
	
	public abstract void setPlayList(List<Story> storyList,int playmode);
	
	public abstract void getPlayList();
	
	public abstract void clearCheckPlayStatusListener();
	
	public abstract void setAlarmClock(int alarmNumber, String alarmTime,Map<Integer,String> repeat);

	public abstract void stopCheckPlayStatus();
	
	public abstract void stopCheckDeviceStatus();
	
	public abstract void startCheckDeviceStatus();
	
	public abstract void setPowerManage(int time);
	
	public abstract void setPowerWifiDown();
	
	public abstract void setAlarmMusicDefault(int i);
	
	public abstract void setAlarmMusic(int alarmNumber, String alarmMusic);
	
	public abstract void setFavoratePost(Story story);
	
	public abstract void setCheckTime(int time);
	
	public abstract void setChildLock(int time);
	
	public abstract void getAlarmClock(int alarmNumber);
	
	public abstract void getPowerManage();
	
	public abstract void setNickName(String nickName) throws UnsupportedEncodingException;
	
	public abstract void getNickName();
	
	public abstract void getWorkLeftTime();
	
	public abstract void stopGetWorkLeftTime();
	
	public abstract void delRecord(int index);
	
	public abstract void getRecord(int index);
	
	public abstract void playRecordList(int index);
	
	public abstract void getRecordList();
	
	public abstract void getDeviceStatus();
	
	public abstract void getPlayerStatus();
	
	public abstract void getChildLock();
	
	public abstract void getCheckTime();
	
	public abstract void getWorkTime();
	
	public abstract void setWorkTime(int workTime);
	
	public abstract void pause();
	
	public abstract void startUpdateRom();
	
	public abstract void getNewRom();
	
	public abstract void setHasUpdateListener(IUpdateListener l);
	
	public abstract void addCheckPlayStatusListener(
			final onPlayStatusListener listen);
	
	public abstract void removeCheckPlayStatusListener(onPlayStatusListener listen);
	
	public abstract void startCheckPlayStatus();
	
	public abstract void clearAllCMD();
	
	public abstract void addCheckDeviceStatusListener(
			final IDeviceRequestListener<IDevice> listen);
	
	public abstract void familyFastCheck(IDeviceRequestListener<String> listen);
	
	public abstract void playFavList(int index);
	
	public abstract void removeCheckDeviceStatusListener(
			IDeviceRequestListener<IDevice> listen);
	
	public abstract void claerCheckDeviceStatusListener();
	
	public abstract List<onPlayStatusListener> getPlayStatusListenerList();
	
	public abstract List<IDeviceRequestListener<IDevice>> getDeviceStatusLinstenerList();

	public abstract void setPowerClock(final int index, int value);
	
	public abstract void enableOrDisableAlarmClock(final int alarmNumber,int enable, String alarmTime,
			String repeat);
	
	public abstract void delFavorate(final StoryItem storyitem);
	
	public abstract void enPowerClock(final int index, int b, int minute);
	
	public abstract void getFavorates();
	
	/**
	 * Turns a raw string into StoryItem objects; the format it parses is defined by each subclass.
	 */
	public abstract List<StoryItem> parse_story_list(String data);
	
	public abstract void playerModeCmd(int mode);
	
	public abstract boolean isCanSetPlayMode();
	
	public abstract void getPowerClock();
	public abstract void getAlarmDownloadStatus(int alarmNumber);
	
	/**
	 * Reports hasupdate, which onDeviceStatus clears once an update that was started has been
	 * confirmed by the device's firmware value.
	 */
	public boolean hasUpdate() {
		return hasupdate;
	}
	/**
	 * State of the sleep countdown: sleep_recLen counts the remaining one-second ticks (starting
	 * at 60), and sleep_time_start is the value passed to startSleepTimeCount.
	 */
	private int sleep_recLen=0;
	private int sleep_time_start=0;
	@Override
	public void onPlayStatus(int errorCode,DevicePlayStatus playStatus) {
		// Every forwarding method below follows this shape: take obj, then call the same method on
		// each registered listener in insertion order, passing the arguments through unchanged.
		synchronized (obj) {
			// The enhanced for loop walks the live list, so a listener that adds or removes
			// listeners on this device from inside its callback changes the list during the loop;
			// onDeviceStatus walks a copy instead.
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onPlayStatus(errorCode, playStatus);
			}
		}
	}

	@Override
	public void onPlayerModeCmd(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onPlayerModeCmd(errorCode);
			}
		}
	}

	public void onVolumeUp(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onVolumeUp(errorCode);
			}
		}
	}

	public void onVolumeValue(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onVolumeValue(errorCode);
			}
		}
	}

	public void onVolumeDown(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onVolumeDown(errorCode);
			}
		}
	}

	public void onPause(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onPause(errorCode);
			}
		}
	}

	public void onResume(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onResume(errorCode);
			}
		}
	}

	
	public void onSeekTo(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onSeekTo(errorCode);
			}
		}
	}

	
	public void onPrevious(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onPrevious(errorCode);
			}
		}
	}

	
	public void onNext(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onNext(errorCode);
			}
		}
	}

	
	public void onJumpTo(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onJumpTo(errorCode);
			}
		}
	}

	public void onSetPlayList(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onSetPlayList(errorCode);
			}
		}
	}

	
	public void onGetPlayList(List<StoryItem> storyList,int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onGetPlayList(storyList,errorCode);
			}
		}
	}

	public void onAddFavStory(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onAddFavStory(errorCode);
			}
		}
	}

	public void onAddFavorateList(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onAddFavorateList(errorCode);
			}
		}
	}

	public void onDelFavorate(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onDelFavorate(errorCode);
			}
		}
	}

	public void onDeleteFavorateList(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onDeleteFavorateList(errorCode);
			}
		}
	}

	public void onGetFavList(List<StoryItem> storyList,int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onGetFavList(storyList,errorCode);
			}
		}
	}

	public void onPlayFavList(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onPlayFavList(errorCode);
			}
		}
	}

	public void onSetCoursePlayMode(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onSetCoursePlayMode(errorCode);
			}
		}
	}

	@Override
	public void onNotifySetChannel(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onNotifySetChannel(errorCode);
			}
		}
	}

	@Override
	public void onNotifySetChannelNeedUpdate(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onNotifySetChannelNeedUpdate(errorCode);
			}
		}
	}

	@Override
	public void onGetChannelCacheCount(int errorCode, String torrentCacheSize) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onGetChannelCacheCount(errorCode, torrentCacheSize);
			}
		}
	}

	@Override
	public void onSetChannelCacheCount(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onSetChannelCacheCount(errorCode);
			}
		}
	}

	@Override
	public void onGetChannelCacheStatus(int errorCode, JojoOSCachestatus caaheStatus) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onGetChannelCacheStatus(errorCode, caaheStatus);
			}
		}
	}

	/**
	 * Besides forwarding, this is the only callback that changes device state: a successful status
	 * replaces the cached info and can complete a pending firmware update before any listener is
	 * told.
	 */
	public void onDeviceStatus(int errorCode,DeviceBaseInfo deviceInfo) {
		synchronized (obj) {
			// Only 200 counts as success here; with any other code the cached info and update
			// flags are left as they were, but listeners are still called with the given
			// deviceInfo.
			if(errorCode==200){
				device_base_info = deviceInfo;
				// The check is a substring test on the version string: for example, a version of
				// "2.0.5" and a reported firmware of "2.0.5" match, and so would a firmware of
				// "2.0"; when isStartUpdate is false or no rom info is set, nothing changes.
				if(isStartUpdate&&currentRomInfo!=null&&currentRomInfo.getVersion().contains(device_base_info.getFirmware())){
					isStartUpdate = false;
					hasupdate = false;
					// The update listener is told first, with a null argument, and only then do
					// the message listeners receive the status.
					if(update_listener!=null)
						update_listener.onUpdateSuccess(null);
				}
			}
			// Listeners are called after the cached info and update flags are set, so they can
			// read device_base_info directly; a copy is walked, so a listener may remove itself.
			for (IDeviceMessageListener message : new ArrayList<IDeviceMessageListener>(deviceMessageListenerList)) {
				message.onDeviceStatus(errorCode, deviceInfo);
			}
		}
	}

	@Override
	public void onGetPowerMode(int errorCode,String value) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onGetPowerMode(errorCode,value);
			}
		}
	}

	@Override
	public void onGetCheckTime(int errorCode,String value) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onGetCheckTime(errorCode, value);
			}
		}
	}

	@Override
	public void onGetChildLock(int errorCode,String value) {
		synchronized (obj) {
			// Logs the child lock value together with the number of listeners about to receive it.
			Log.e("213儿童锁获取到信息:"+value+"===="+deviceMessageListenerList.size());
			for (IDeviceMessageListener message : deviceMessageListenerList) {
				message.onGetChildLock(errorCode, value);
			}	
		}
	}

	@Override
	public void onGetLight(int errorCode,String value) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onGetLight(errorCode, value);
			}
		}
	}

	@Override
	public void onTimeSyc(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onTimeSyc(errorCode);
			}
		}
	}

	@Override
	public void onSetAlarmClock(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetAlarmClock(errorCode);
			}
		}
	}

	@Override
	public void onSetAlarmMusic(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetAlarmMusic(errorCode);
			}
		}
	}

	public void onSetAlarmMusicDefault(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetAlarmMusicDefault(errorCode);
			}
		}
	}

	public void onEnableOrDisableAlarmClock(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onEnableOrDisableAlarmClock(errorCode);
			}
		}
	}

	@Override
	public void onGetAlarmInfo(int errorCode,DeviceAlarmModel alarmInfo) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onGetAlarmInfo(errorCode,alarmInfo);
			}
		}
	}
	
	@Override
	public void onGetAlarmMusicDownloadStatus(int errorCode,String downloadStatus) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onGetAlarmMusicDownloadStatus(errorCode,downloadStatus);
			}
		}
	}
	
	@Override
	public void onCancelAlarmClock(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onCancelAlarmClock(errorCode);
			}
		}
	}

	@Override
	public void onStopAlarmClock(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onStopAlarmClock(errorCode);
			}
		}
	}

	@Override
	public void onEnablePowerClock(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onEnablePowerClock(errorCode);
			}
		}
	}

	@Override
	public void onSetPowerClock(int errorCode) {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetPowerClock(errorCode);
			}
		}
	}
	
	@Override
	public void onGetPowerClock(int errorCode,Map<String, String> map)  {
		synchronized (obj) {
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onGetPowerClock(errorCode,map);
			}
		}
	}
	
	@Override
	public void onSetWorkTime(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetWorkTime(errorCode);
			}
		}
		
	}

	@Override
	public void onGetWorkTime(int errorCode,int workTime) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onGetWorkTime(errorCode,workTime);
			}
		}
		
	}

	@Override
	public void onSetNickName(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetNickName(errorCode);
			}
		}
		
	}
	
	@Override
	public void onGetNickName(int errorCode,String nickName) {
		// The cached nickname is updated outside the lock and regardless of errorCode, so an error
		// result still overwrites it with whatever nickName was passed; when no device info has
		// been cached yet, the value only reaches the listeners.
		if(device_base_info!=null){
			device_base_info.setNickname(nickName);
		}
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onGetNickName(errorCode,nickName);
			}
		}
		
	}
	
	@Override
	public void onSetSSID(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetSSID(errorCode);
			}
		}
		
	}

	@Override
	public void onSetNetWork(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetNetWork(errorCode);
			}
		}
		
	}

	@Override
	public void onSetSSIDNetwork(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetSSIDNetwork(errorCode);
			}
		}
		
	}

	@Override
	public void onPowerOff(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onPowerOff(errorCode);
			}
		}
		
	}

	@Override
	public void onReboot(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onReboot(errorCode);
			}
		}
		
	}

	@Override
	public void onRestoreToDefault(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onRestoreToDefault(errorCode);
			}
		}
		
	}

	@Override
	public void onSetPowerManage(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetPowerManage(errorCode);
			}
		}
		
	}

	@Override
	public void onGetPowerManage(int errorCode,String value) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onGetPowerManage(errorCode,value);
			}
		}
		
	}


	@Override
	public void onSetPowerWifiDown(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetPowerWifiDown(errorCode);
			}
		}
		
	}
	@Override
	public void onSetCheckTime(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetCheckTime(errorCode);
			}
		}
	}

	@Override
	public void onSetChildLock(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetChildLock(errorCode);
			}
		}
	}

	@Override
	public void onSetLight(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onSetLight(errorCode);
			}
		}
	}

	@Override
	public void onGetWorkTimeLeft(int errorCode,int worktime) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onGetWorkTimeLeft(errorCode,worktime);
			}
		}
		
	}

	@Override
	public void onGetRecordList(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onGetRecordList(errorCode);
			}
		}
		
	}

	@Override
	public void onPlayRecord(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onPlayRecord(errorCode);
			}
		}
		
	}

	@Override
	public void onGetRecord(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onGetRecord(errorCode);
			}
		}
		
	}

	@Override
	public void onDelRecord(int errorCode) {
		synchronized (obj){
			for (IDeviceMessageListener message : deviceMessageListenerList){
				message.onDelRecord(errorCode);
			}
		}
	}
	/**
	 * Only one sleep listener is kept; setting a new one replaces the old one, and passing null
	 * silences the countdown.
	 */
	public void setSleepTimeListener(ISleepTimeCounterListener listen){
		sleepListener = listen;
	}
	public ISleepTimeCounterListener getSleepTimeListener(){
		return sleepListener;
	}
	/**
	 * Restarts the countdown from 60 ticks each time it is called, so a second call during a
	 * countdown discards the first one's progress.
	 */
	protected void startSleepTimeCount(int time){
		sleep_time_start = time;
		sleep_recLen=60;
		// The previous Timer is cancelled before a new one is made, so at most one countdown task
		// keeps running from this method.
		if(sleep_timer!=null){
			sleep_timer.cancel();
		}
		sleep_timer = new Timer();
		// The first tick runs one second after the call and then every second after that, on the
		// Timer's own background thread, so the listener is called off the caller's thread.
		sleep_timer.schedule(new MyWorkTimeLeftTask(), 1000, 1000);
	}
	/**
	 * Cancels the running countdown and reports 0 to the listener, but never calls
	 * sleepTimeComleted, so the listener can distinguish a stop from a finished countdown.
	 */
	protected void stopSleepTimeCount(){
		if(sleep_timer!=null){
			sleep_timer.cancel();
		}
		if(sleepListener!=null){
			sleepListener.sleepTimeChange(0);
		}
	}
	/**
	 * Kept so startSleepTimeCount, stopSleepTimeCount and the task itself can cancel the same
	 * Timer; it is not cleared after cancelling.
	 */
	private Timer sleep_timer;
	/**
	 * Each run is one tick: it decrements sleep_recLen and reports either the remaining seconds of
	 * the requested time, 0, or completion after the 60th tick.
	 */
	private class MyWorkTimeLeftTask extends TimerTask{

		@Override
		public void run() {
			// After n ticks sleep_recLen is 60 - n, so completion comes on the 60th tick (about a
			// minute after start) whatever value was passed.
			sleep_recLen--;
			// Completion needs a listener: the timer is cancelled and sleepTimeComleted is called
			// only when sleepListener is set.
			if(sleep_recLen<=0){
				if(sleepListener!=null){
					if(sleep_timer!=null){
						sleep_timer.cancel();
					}
					sleepListener.sleepTimeComleted();
				}
			}else if(sleep_recLen<=(60-sleep_time_start)){
				if(sleepListener!=null){
					sleepListener.sleepTimeChange(0);
				}
			}else{
				if(sleepListener!=null){
					if(sleep_time_start==0){
						sleepListener.sleepTimeChange(0);
					}else{
						// Remaining seconds are start - 60 + recLen, which equals start minus the
						// ticks so far; with time 10 the first tick (recLen 59) reports 9 and the
						// ninth (recLen 51) reports 1, while with time 70 the last tick before
						// completion (recLen 1) reports 11.
						sleepListener.sleepTimeChange(sleep_time_start-60+sleep_recLen);
					}
				}
			}
		}
		
	}
}
