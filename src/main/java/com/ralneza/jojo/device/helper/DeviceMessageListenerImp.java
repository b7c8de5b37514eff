/*
 * Implements every IDeviceMessageListener callback with an empty body. A subclass or anonymous
 * instance can then override only the events it needs and ignore the rest. No method here reads
 * its arguments, keeps state or returns a value. Calling any of them, in any order, has no effect;
 * all behaviour comes from overrides.
 */
package com.ralneza.jojo.device.helper;

import com.ralneza.jojo.device.model.DeviceAlarmModel;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.device.model.DevicePlayStatus;
import com.ralneza.jojo.device.model.smartdevice.StoryItem;
import com.ralneza.jojo.device.model.wifidevice.JojoOSCachestatus;

import java.util.List;
import java.util.Map;

/**
 * The class is not abstract, so it can be created directly as a listener that ignores every event.
 * Any method added to IDeviceMessageListener must also get a body here, or this class stops
 * compiling.
 */
public class DeviceMessageListenerImp implements IDeviceMessageListener {

    /**
     * These bodies do nothing, so an override does not need to call super.
     */
    @Override
    public void onPlayStatus(int reason, DevicePlayStatus status) {

    }

    @Override
    public void onPlayerModeCmd(int reason) {

    }

    @Override
    public void onVolumeUp(int reason) {

    }

    @Override
    public void onVolumeValue(int reason) {

    }

    @Override
    public void onVolumeDown(int reason) {

    }

    @Override
    public void onPause(int reason) {

    }

    @Override
    public void onResume(int reason) {

    }

    @Override
    public void onSeekTo(int reason) {

    }

    @Override
    public void onPrevious(int reason) {

    }

    @Override
    public void onNext(int reason) {

    }

    @Override
    public void onJumpTo(int reason) {

    }

    @Override
    public void onSetPlayList(int reason) {

    }

    /**
     * Neither the list nor reason is read here, so no null or empty check is made before an
     * override receives them.
     */
    @Override
    public void onGetPlayList(List<StoryItem> StoryItems, int reason) {

    }

    @Override
    public void onAddFavStory(int reason) {

    }

    @Override
    public void onAddFavorateList(int reason) {

    }

    @Override
    public void onDelFavorate(int reason) {

    }

    @Override
    public void onDeleteFavorateList(int reason) {

    }

    /**
     * The favourite list is passed through unread, like the play list in onGetPlayList; an
     * override that keeps it must check it itself.
     */
    @Override
    public void onGetFavList(List<StoryItem> StoryItems, int reason) {

    }

    @Override
    public void onPlayFavList(int reason) {

    }

    @Override
    public void onNotifySetChannel(int reason) {

    }

    @Override
    public void onNotifySetChannelNeedUpdate(int reason) {

    }

    /**
     * The cache count arrives as a String and is not parsed here. An override that needs a number
     * must parse it and handle a bad format itself.
     */
    @Override
    public void onGetChannelCacheCount(int reason, String CacheCount) {

    }

    @Override
    public void onSetChannelCacheCount(int reason) {

    }

    @Override
    public void onGetChannelCacheStatus(int reason,
                                        JojoOSCachestatus CaaheStatus) {

    }

    /**
     * The DeviceBaseInfo is ignored; override this method to act on device status reports.
     */
    @Override
    public void onDeviceStatus(int reason, DeviceBaseInfo baseinfo) {

    }

    @Override
    public void onGetPowerMode(int reason, String mode) {

    }

    @Override
    public void onGetCheckTime(int reason, String mode) {

    }

    @Override
    public void onGetChildLock(int reason, String mode) {

    }

    @Override
    public void onGetLight(int reason, String bright) {

    }

    @Override
    public void onTimeSyc(int reason) {

    }

    @Override
    public void onSetAlarmClock(int reason) {

    }

    @Override
    public void onSetAlarmMusic(int reason) {

    }

    @Override
    public void onSetAlarmMusicDefault(int reason) {

    }

    @Override
    public void onEnableOrDisableAlarmClock(int reason) {

    }

    @Override
    public void onGetAlarmInfo(int reason, DeviceAlarmModel alarminfo) {

    }

    @Override
    public void onGetAlarmMusicDownloadStatus(int reason, String status) {

    }

    @Override
    public void onCancelAlarmClock(int reason) {

    }

    @Override
    public void onStopAlarmClock(int reason) {

    }

    @Override
    public void onEnablePowerClock(int reason) {

    }

    @Override
    public void onSetPowerClock(int reason) {

    }

    /**
     * The map is not read here, so its keys and values are left to overrides to interpret.
     */
    @Override
    public void onGetPowerClock(int reason, Map<String, String> date) {

    }

    @Override
    public void onSetWorkTime(int reason) {

    }

    /**
     * This callback and onGetWorkTimeLeft are separate methods, each carrying its own int.
     * Overriding one does not deliver the other.
     */
    @Override
    public void onGetWorkTime(int reason, int leftoverTime) {

    }

    @Override
    public void onSetNickName(int reason) {

    }

    @Override
    public void onGetNickName(int reason, String name) {

    }

    @Override
    public void onSetSSID(int reason) {

    }

    @Override
    public void onSetNetWork(int reason) {

    }

    @Override
    public void onSetSSIDNetwork(int reason) {

    }

    @Override
    public void onPowerOff(int reason) {

    }

    @Override
    public void onReboot(int reason) {

    }

    @Override
    public void onRestoreToDefault(int reason) {

    }

    @Override
    public void onGetMvRemoteUpdateStartCheck(int reason) {

    }

    @Override
    public void onGetMvRemoteUpdateStatus(int reason) {

    }

    @Override
    public void onGetMvRemoteUpdateStart(int reason) {

    }

    /**
     * This is a separate method from onGetMvRemoteUpdateStatus, so an override of one is never
     * called for the other.
     */
    @Override
    public void onGetMvRemoteUpdateStatus_2(int reason) {

    }

    @Override
    public void onSetPowerManage(int reason) {

    }

    @Override
    public void onGetPowerManage(int reason, String mode) {

    }

    @Override
    public void onSetPowerWifiDown(int reason) {

    }

    @Override
    public void onSetCheckTime(int reason) {

    }

    @Override
    public void onSetChildLock(int reason) {

    }

    @Override
    public void onSetLight(int reason) {

    }

    @Override
    public void onGetWorkTimeLeft(int reason, int worktimeleft) {

    }

    @Override
    public void onGetNewRom(int reason, Map<String, String> Data) {

    }

    @Override
    public void onGetNewRomInfo(int reason) {

    }

    @Override
    public void onStartUpdateRom(int reason) {

    }

    /**
     * The progress map is ignored here, as are the maps in onGetNewRom and onGetPowerClock.
     */
    @Override
    public void onGetUpdateProgress(int reason, Map<String, String> progress) {

    }

    @Override
    public void onGetRecordList(int reason) {

    }

    @Override
    public void onPlayRecord(int reason) {

    }

    @Override
    public void onGetRecord(int reason) {

    }

    @Override
    public void onDelRecord(int reason) {

    }

    /**
     * The parameter is named result here and _curPlayMode in the interface. Java matches overrides
     * by signature only, so the different name has no effect.
     */
    @Override
    public void onSetCoursePlayMode(int result) {

    }
}
