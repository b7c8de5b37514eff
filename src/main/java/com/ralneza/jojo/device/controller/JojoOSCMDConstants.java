/*
 * Holds the integer command codes for the toy, grouped as play, general, wlan and settings such as
 * volume, lock and alarms. The constants are plain ints with no mapping between them. Several
 * values are shared by names in different groups, so a received number alone does not identify
 * which name was meant.
 */
package com.ralneza.jojo.device.controller;

public class JojoOSCMDConstants {
    /**
     * 200 is also CMD_PT_NOTIFY_SET_CHANNEL.
     */
    public static final int CMD_GET_DEVICEINFO = 200; //设备信息

    /**
     * play
     */
    public static final int CMD_PT_PLAY_SINGLE = 100; //播放单曲
    public static final int CMD_PT_PLAY_LIST = 101; //播放列表
    public static final int CMD_PT_PAUSE = 102; //暂停
    public static final int CMD_PT_RESUME = 103; //继续播放
    public static final int CMD_PT_PREVIOUSE = 104; //上一首
    public static final int CMD_PT_NEXT = 105; //下一首
    public static final int CMD_PT_DOWNSTORY = 106; //下载故事
    public static final int CMD_PT_DELETSTORY = 107; //删除故事
    public static final int CMD_PT_GET_CHANNEL = 108; //获取频道
    public static final int CMD_PT_GET_PLAYSTATUS = 109; //获取播放状态
    public static final int CMD_PT_SET_PLAYMODE = 110; //设置播放模式
    public static final int CMD_PT_FAV_STORY = 111; //收藏故事
    public static final int CMD_PT_GET_PLAYLIST = 112; //获取播放列表
    /**
     * The next play code after 113 is 115, as 114 is not assigned here.
     */
    public static final int CMD_SEEK = 113; //跳转:移动播放指示
    public static final int CMD_PT_NOTIFY_SET_CHANNEL = 200;//notify to set channel.
    /**
     * 2000 is a separate code from 200, not a flag added to it.
     */
    public static final int CMD_PT_NOTIFY_SET_CHANNEL_UPDATE = 2000;//notify to set channel again and refresh the channel table.
    public static final int CMD_PT_GET_FAV_LIST = 115; //获取收藏列表
    /**
     * 215 is also CMD_VOLUM_DOWN.
     */
    public static final int CMD_PT_CHANNEL_SEEK_TO = 215;
    public static final int CMD_PT_DELETE_FAV_STORY = 116; //delete a favorate story
    public static final int CMD_PT_PLAY_FAV = 117; //play a favorate story
    public static final int CMD_PT_PLAY_PLAYLIST = 118; //play a playlist
    /**
     * 211 is also CMD_GET_POWER_DOWN_MODE, and 210 below is also CMD_SET_POWER_DOWN_MODE.
     */
    public static final int CMD_PT_DELETE_STORYLIST = 211; //深度学习播放列表

    public static final int CMD_PT_FAV_STORYLIST = 210;//深度学习播放列表

    /**
     * 203 is also CMD_REVISE_APSSID, and 202 below is also CMD_SHUTDOWN.
     */
    public static final int CMD_PT_GET_CHANNEL_CACHE_COUNT = 203;//get channel cache count

    public static final int CMD_PT_SET_CHANNEL_CACHE_COUNT = 202;//set channel cache count

    /**
     * 212 is also CMD_SET_CHILD_LOCK, and 216 below is also CMD_SET_VOLUM_VALUE.
     */
    public static final int CMD_PT_GET_CHANNEL_CACHE_STATUS = 212;//获取频道缓存状态

    public static final int CMD_PT_SET_COURSE_PLAY_MODE = 216;//设置在课程中强制使用的播放模式

    /**
     * general
     */
    public static final int CMD_RESTART = 201; //重启
    public static final int CMD_SHUTDOWN = 202; //关机
    public static final int CMD_REVISE_APSSID = 203;
    public static final int CMD_REVISE_PASSWORD = 204;
    public static final int CMD_RESTORETODEFAULT = 205;
    public static final int CMD_GET_LASTTIME_SHUTDOWN = 206;
    public static final int CMD_SET_SLEEP = 207;
    public static final int CMD_GET_BATTERY = 208;
    public static final int CMD_GET_SUPPLY_MODE = 209;
    public static final int CMD_SET_POWER_DOWN_MODE = 210;
    public static final int CMD_GET_POWER_DOWN_MODE = 211;


    /**
     * Codes jump from 211 to 222 here, because 212 to 221 are taken by the child lock, volume,
     * mute and nickname codes further down.
     */
    public static final int CMD_SET_CHECKTIME = 222;
    public static final int CMD_GET_CHECKTIME = 223;
    public static final int CMD_GET_WORK_TIME_LEFT= 224;
    public static final int CMD_SET_POWER_CLOCK= 225;
    /**
     * Four-digit codes such as 2225, 2000, 6000 and 6005 are separate values next to their
     * three-digit counterparts.
     */
    public static final int CMD_enable_POWER_CLOCK= 2225;
    public static final int CMD_GET_POWER_CLOCK= 226;
    public static final int CMD_GET_NEW_ROM = 227;//获取新版本固件号
    public static final int CMD_START_UPDATE = 228;//开始固件的更新
    public static final int CMD_GET_UPDATE_PROGRESS = 229;//获取固件更新进度
    public static final int CMD_SET_WORK_TIME = 230;
    public static final int CMD_GET_WORK_TIME = 231;
    /**
     * 232 is not assigned, so light uses 233 and 234.
     */
    public static final int CMD_GET_LIGHT = 233; //获得当前的亮度设置
    public static final int CMD_SET_LIGHT =234;//设置亮度

    /**
     * wlan
     */
    public static final int CMD_GET_AP_LIST = 300; //获取AP列表
    /**
     * The wlan group runs from 300 to 304 in order.
     */
    public static final int CMD_CONNECT_TO_AP = 301;
    public static final int CMD_CONNECT_TO_AP_HIDE = 302;
    public static final int CMD_GET_CONNECT_TO_AP_STATUS = 303;
    public static final int CMD_SHUTDOWN_AP = 304;


    public static final int CMD_GET_MUTE = 219;//获取是否静音
    public static final int CMD_SET_MUTE = 218;//设置是否静音
    public static final int CMD_GET_NICKNAME = 221;//获取昵称
    public static final int CMD_SET_NICKNAME = 220;//设置昵称
    public static final int CMD_GET_VOLUM_VALUE = 217;//获取音量数值
    public static final int CMD_SET_VOLUM_VALUE = 216;//设置音量数值
    public static final int CMD_VOLUM_UP = 214;//按键使音量变大
    public static final int CMD_VOLUM_DOWN = 215;//按键使音量变小
    public static final int CMD_GET_CHILD_LOCK = 213;
    public static final int CMD_SET_CHILD_LOCK = 212;

    /**
     * Alarm codes run from 600 to 607, with 6000 and 6005 as extra variants for enable/disable and
     * the default ringtone.
     */
    public static final int CMD_SET_ALARM = 600;
    public static final int CMD_SET_EN_DIS_ALARM = 6000;
    public static final int CMD_GET_ALARM = 601;
    public static final int CMD_CANCEL_ALARM = 602;
    public static final int CMD_STOP_ALARM_RING = 603;
    public static final int CMD_SYNCTIME = 604;
    public static final int CMD_SET_ALARM_RINGTONE = 605;
    public static final int CMD_SET_ALARM_RINGTONE_DEFAULT = 6005;
    public static final int CMD_TURN_ON_ALARM = 606;
    public static final int CMD_GET_ALARN_RINGTONE_STATUS = 607;


}
