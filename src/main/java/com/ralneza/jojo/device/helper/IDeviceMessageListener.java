/*
 * Declares the callbacks for device events. They cover playback and volume, play and favourite
 * lists, channel cache, status and settings, alarms and power clocks, work time, nickname and
 * network setup, power, remote and ROM updates, and recordings. Every method returns void. All but
 * three take an int reason first: onGetPlayList and onGetFavList put it last, after the list, and
 * onSetCoursePlayMode takes a single int named _curPlayMode. DeviceMessageListenerImp gives every
 * one of them an empty body.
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
 * @ClassName: IDeviceMessageListener
 * @Description:设备信息改变监听
 */
public interface IDeviceMessageListener {
    /**
     * The status arrives as a DevicePlayStatus, the same type that IToyPlayStatusHttpHelper keeps
     * in _playstatus.
     */
    public void onPlayStatus(int reason, DevicePlayStatus _playstatus);

    public void onPlayerModeCmd(int reason);//播放器模式

    public void onVolumeUp(int reason);//音量增加

    public void onVolumeValue(int reason);//设备音量状态

    public void onVolumeDown(int reason);//音量降低

    public void onPause(int reason);//暂停播放

    public void onResume(int reason);

    public void onSeekTo(int reason);

    public void onPrevious(int reason);

    public void onNext(int reason);

    public void onJumpTo(int reason);

    public void onSetPlayList(int reason);//设置播放列表

    /**
     * Here the list comes first and reason last. Since the types differ, swapping them at a call
     * site fails to compile rather than passing wrong values.
     */
    public void onGetPlayList(List<StoryItem> story, int reason);//获取播放列表


    public void onAddFavStory(int reason);//添加故事到收藏列表

    public void onAddFavorateList(int reason); //增加收藏夹

    public void onDelFavorate(int reason);

    public void onDeleteFavorateList(int reason);//删除收藏夹

    public void onGetFavList(List<StoryItem> story, int reason);

    public void onPlayFavList(int reason);


    public void onNotifySetChannel(int reason);
    public void onNotifySetChannelNeedUpdate(int reason);

    /**
     * The cache count is passed as a String, not an int.
     */
    public void onGetChannelCacheCount(int reason, String CacheCount);

    public void onSetChannelCacheCount(int reason);

    public void onGetChannelCacheStatus(int reason, JojoOSCachestatus CaaheStatus);


    public void onDeviceStatus(int reason, DeviceBaseInfo _deviceInfo);

    public void onGetPowerMode(int reason, String mode);

    public void onGetCheckTime(int reason, String mode);

    public void onGetChildLock(int reason, String mode);

    public void onGetLight(int reason, String bright);


    public void onTimeSyc(int reason);

    public void onSetAlarmClock(int reason);

    public void onSetAlarmMusic(int reason);

    public void onSetAlarmMusicDefault(int reason);

    public void onEnableOrDisableAlarmClock(int reason);

    public void onGetAlarmInfo(int reason, DeviceAlarmModel Alarminfo);

    public void onGetAlarmMusicDownloadStatus(int reason, String status);


    public void onCancelAlarmClock(int reason);

    public void onStopAlarmClock(int reason);

    public void onEnablePowerClock(int reason);

    public void onSetPowerClock(int reason);

    /**
     * Power-clock values come as a string-to-string map, as do the data in onGetNewRom and the
     * progress in onGetUpdateProgress.
     */
    public void onGetPowerClock(int reason, Map<String, String> date);

    public void onSetWorkTime(int reason);

    /**
     * onGetWorkTime and onGetWorkTimeLeft each carry a second int but are separate callbacks.
     */
    public void onGetWorkTime(int reason, int leftoverTime);

    public void onSetNickName(int reason);

    public void onGetNickName(int reason, String name);


    public void onSetSSID(int reason);

    public void onSetNetWork(int reason);

    public void onSetSSIDNetwork(int reason);


    public void onPowerOff(int reason);

    public void onReboot(int reason);

    public void onRestoreToDefault(int reason);

    public void onGetMvRemoteUpdateStartCheck(int reason);

    /**
     * onGetMvRemoteUpdateStatus and onGetMvRemoteUpdateStatus_2 have the same signature but are
     * distinct methods that implementers handle separately.
     */
    public void onGetMvRemoteUpdateStatus(int reason);

    public void onGetMvRemoteUpdateStart(int reason);

    public void onGetMvRemoteUpdateStatus_2(int reason);


    public void onSetPowerManage(int reason);

    public void onGetPowerManage(int reason, String mode);

    public void onSetPowerWifiDown(int reason);


    public void onSetCheckTime(int reason);

    public void onSetChildLock(int reason);

    public void onSetLight(int reason);

    public void onGetWorkTimeLeft(int reason, int worktimeleft);

    public void onGetNewRom(int reason, Map<String, String> Data);

    public void onGetNewRomInfo(int reason);

    public void onStartUpdateRom(int reason);

    public void onGetUpdateProgress(int reason, Map<String, String> process);

    public void onGetRecordList(int reason);

    public void onPlayRecord(int reason);

    public void onGetRecord(int reason);

    public void onDelRecord(int reason);

    /**
     * The only method whose int parameter is not named reason.
     */
    public void onSetCoursePlayMode(int _curPlayMode);
}
