/*
 * Declares the commands an app can send to a Wi-Fi toy: power and reset, playback and playlist
 * control, favourites, volume, light, child lock, alarms, power clock, work time and firmware
 * updates. Every method returns void, so none hands a device result back to its caller directly.
 */
package com.ralneza.jojo.device.controller;

import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.model.wifidevice.JojoOSStoryItem;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * define the interface for control the remote device
 */
public interface IWiFiJojoController {
    void reboot();

    void PowerOff();

    void restoreToDefault();

    public void getPlayerStatus();

    public void getStatus();

    public void getChannelCacheCount();

    public void getChannelCacheStatus();

    public void getPlayList();

    public void getFavorates();

    public void playerModeCmd(int cmd);

    public void notifySetChannel(String channelName, boolean bNotify, int type);

    public void notifySetChannel(String channelName);

    public void getNickName();

    /**
     * Declared to throw UnsupportedEncodingException, so callers must handle it when passing a
     * nickname.
     */
    public void setNickName(String nickname) throws UnsupportedEncodingException;

    public void startUpdateRom();

    public void getWorkTime();

    public void getWorkLeftTime();

    public void setWorkTime(int minute);

    public void getNewRom();

    public void getUpdateProgress();

    public void getChildLock();

    public void setChildLock(int lock);

    /**
     * The alarm methods name an alarm by an int clockNum, while the ringtone setters further down
     * take it as clockid.
     */
    public void getAlarmClock(int clockNum);

    public void setAlarmClock(int clockNum, String ringMode, String musicId);

    public void enableOrDisableAlarmClock(int clockNum, int enabled, String timeAt, String repeat);

    public void timeSync(String timestamp);

    public void getAlarmDownloadStatus(int clockNum);

    public void cancelAlarmClock(int clockNum);

    public void stopAlarmClock(int clockNum);

    public void setPowerManage(int powerMangeNum);

    public void getPowerManage();

    public void setChannelSeekTo(int channelNum, int seek);

    public void setPlayList(List<JojoOSStoryItem> songs, int currentIndex);

    public void next();

    public void previous();

    public void jumpTo(int index);

    public void pause();

    public void resume();

    public void seekTo(int seek);

    public void setLight(int light);

    public void getLight();

    public void setCheckTime(int hour);

    public void getCheckTime();

    public void setCoursePlayMode(int mode);

    public void volumeUp(int sep);

    public void volumeDown(int sep);

    public void volumeValue(int value);

    /**
     * Both list methods mark the parameter final, which only stops the implementation from
     * reassigning it.
     */
    public void deleteFavorateList(final List<JojoOSStoryItem> favorateList);

    public void addFavorateList(final List<JojoOSStoryItem> favorateList);

    public void delFavorate(String url, WiFiJojoDevice.DeleteLocalType deleteLocalType);

    public void playFavList(int index);

    public void getPowerClock();

    /**
     * setPowerClock takes the whole setting as one string s, whereas enPowerClock takes it split
     * into option and time.
     */
    public void setPowerClock(String s);

    public void setChannelCacheCount(final int count);

    public void enPowerClock(int option, String time);

    public void setAlarmMusicDefault(int clockid);

    public void setAlarmMusic(int clockid, String musicPath);

    public void setNewFavPost(final JojoOSStoryItem post);
}
