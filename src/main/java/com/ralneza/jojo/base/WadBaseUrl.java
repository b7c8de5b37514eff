/*
 * Builds command URLs for the toy's local HTTP interface. Most of them point at /httpapi.asp and
 * pass a command name, with any arguments joined after it by colons. Three constants are fixed at
 * class load from DeviceIP. The methods instead take the device address on every call, so one
 * device's address can be used in place of the default. Arguments are concatenated without
 * encoding, so callers must supply text that is already valid in a URL. The methods at the end
 * leave this pattern: getJojoOsActionUrl goes to another port and path, and getChannel and
 * setChannel build cloud endpoints.
 */
package com.ralneza.jojo.base;

/**
 * 设备本地 HTTP 命令接口
 */
public class WadBaseUrl {

	/** The toy's own access-point address; the setting jojo.toy.ap (a system property) points it elsewhere. */
	public static final String DeviceIP = System.getProperty("jojo.toy.ap", "10.10.10.254");

	public static final String JojoOSIP = "10.0.0.100";
	/**
	 * The address is computed once when the class initialises, so setting the property after the
	 * class has loaded does not change these constants.
	 */
	public static final String DeviceUri = "http://" + DeviceIP + "/httpapi.asp";

	/**
	 * The constant ends in "command=", so the constants below only add the command name.
	 */
	public static final String DeviceRequestUri = DeviceUri
			+ "?command=";

	public static final String GetStatusUri = DeviceRequestUri
			+ "getStatus";
	public static final String WlanGetApListUri = DeviceRequestUri
			+ "wlanGetApList";
	public static final String wlanGetConnectStateUri = DeviceRequestUri
			+ "wlanGetConnectState";
	/**
	 * These cloud bases are used only by getChannel and setChannel at the end of the class.
	 */
	private static final String SERVER = "http://api.storyapp.example/ContentSource/V1/";
	private static final String SERVER_3 = "http://api.storyapp.example/SmartHardware/" +
			"/api/channel/";

	/**
	 * Given DeviceIP, this returns the same text as the DeviceUri constant, but it accepts any
	 * address at call time.
	 */
	public static String DeviceUri(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp";
	}

	public static String GetStatusUri(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getStatus";
	}
	public static String WlanGetApListUri(int toyversion,String Device_IP) {
		// The threshold is strict: toyversion 3204 gets ExwlanGetApList and 3203 gets
		// wlanGetApList.
		if (toyversion > 3203) {
			return "http://" + Device_IP + "/httpapi.asp?command=ExwlanGetApList";
		} else {
			return "http://" + Device_IP + "/httpapi.asp?command=wlanGetApList";
		}
	}
	public static String ExwlanGetApList(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=ExwlanGetApList";
	}

	public static String wlanGetConnectStateUri(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=wlanGetConnectState";
	}
	public static String GetPlayerStatus(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getPlayerStatus";
	}
	public static String Resume(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=setPlayerCmd:resume";
	}

	public static String Pause(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=setPlayerCmd:pause";
	}

	public static String Stop(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=setPlayerCmd:stop";
	}
	public static String PlayLocalList(String Device_IP, int index) {
		// The index comes after a colon, so index 4 gives "setPlayerCmd:playLocalList:4".
		return "http://" + Device_IP + "/httpapi.asp?command=setPlayerCmd:playLocalList:"+index;
	}
	public static String SetPlaylist(String Device_IP, int index,String url) {
		// The index comes before the url: index 0 with url "u" gives "playjsonlist:0:u".
		return "http://" + Device_IP + "/httpapi.asp?command=setPlayerCmd:playjsonlist:" + index + ":" + url;
	}

	public static String jumpTo(String Device_IP ,int value) {
		return "http://" + Device_IP + "/httpapi.asp?command=setPlayerCmd:rjump:" + value;
	}
	public static String getPlaylist(String Device_IP ,String url) {
		return "http://" + Device_IP + "/httpapi.asp?command=getPlayJsonList:" + url;
	}

	public static String seekTo(String Device_IP ,int position) {
		return "http://" + Device_IP + "/httpapi.asp?command=setPlayerCmd:seek:" + position;
	}
	public static String PlayPrev(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=setPlayerCmd:prev";
	}
	public static String PlayNext(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=setPlayerCmd:next";
	}
	public static String volumeDown(String Device_IP ,int values) {
		// The three volume commands differ only by the marker after "vol": "vol-:", "vol^:" or
		// "vol:", so volumeUp(ip, 5) gives "setPlayerCmd:vol^:5".
		return "http://" + Device_IP + "/httpapi.asp?command=setPlayerCmd:vol-:"+values;
	}
	public static String volumeUp(String Device_IP ,int values) {
		return "http://"  + Device_IP + "/httpapi.asp?command=setPlayerCmd:vol^:"+values;
	}
	public static String volumeValue(String Device_IP ,int values) {
		return "http://" + Device_IP + "/httpapi.asp?command=setPlayerCmd:vol:"+values;
	}

	public static String addFavorate(String Device_IP, String url) {
		return "http://" + Device_IP + "/httpapi.asp?command=setNewFavUri:" + url;
	}
	public static String getFavorates(String Device_IP, String url) {
		return "http://" + Device_IP + "/httpapi.asp?command=getFavList:" + url;
	}
	public static String playFavList(String Device_IP, int index) {
		return "http://" + Device_IP + "/httpapi.asp?command=playFavList:" + index;
	}
	public static String delFavorate(String Device_IP, String url,int controlFlag) {
		// controlFlag is written before url, the reverse of the parameter order: flag 1 with "u"
		// gives "delFavList:1:u".
		return "http://" + Device_IP + "/httpapi.asp?command=delFavList:"+controlFlag+":"+ url;
	}
	// 录音相关命令
	public static String getRecordList(String Device_IP, String url) {
		return "http://" + Device_IP + "/httpapi.asp?command=getRecordList:" + url;
	}
	public static String getRecord(String Device_IP, int index,String url) {
		// This method builds the putRecord command, with the index first and then the url.
		return "http://" + Device_IP + "/httpapi.asp?command=putRecord:" + index+":"+url;
	}
	public static String delRecord(String Device_IP, int index) {
		return "http://" + Device_IP + "/httpapi.asp?command=delRecord:" + index;
	}
	public static String playRecordList(String Device_IP, int index) {
		return "http://" + Device_IP + "/httpapi.asp?command=playRecordList:" + index;
	}

	public static String timeSync(String Device_IP, String time) {
		return "http://" + Device_IP + "/httpapi.asp?command=timeSync:"+time;
	}
	public static String setAlarmClock(String Device_IP, int clockNo,int clockCtrl,
									   String time,String mode,int alarmTimes) {
		// Fields follow clockNo:clockCtrl:time:mode:alarmTimes, so (ip, 2, 1, "t", "m", 3) gives
		// "setAlarmClock:2:1:t:m:3".
		return "http://" + Device_IP + "/httpapi.asp?command=setAlarmClock:" + clockNo + ":"
				+ clockCtrl + ":" + time + ":" + mode+":" + alarmTimes;
	}
	public static String getAlarmClock(String Device_IP, int clockNo) {
		return "http://" + Device_IP + "/httpapi.asp?command=getAlarmClock:" + clockNo;
	}
	public static String setAlarmMusic(String Device_IP, int clockNo,String uri) {
		return "http://" + Device_IP + "/httpapi.asp?command=setAlarmMusic:"+clockNo+":"+uri;
	}
	public static String getAlarmDownloadStatus(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getAlarmDownloadStatus";
	}
	public static String setAlarmMusicDefault(String Device_IP, int clockNo) {
		return "http://" + Device_IP + "/httpapi.asp?command=setAlarmMusicDefault:"+clockNo;
	}
	public static String setPowerClock(String Device_IP, String time) {
		// A fixed ":0" follows the time, and getPowerClock asks with the same ":0".
		return "http://" + Device_IP + "/httpapi.asp?command=setPowerClock:"+time+":0";
	}
	public static String getPowerClock(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getPowerClock:0";
	}
	public static String enPowerClock(String Device_IP,int Ctrl, int mode) {
		return "http://" + Device_IP + "/httpapi.asp?command=enPowerClock:"+Ctrl+":"+mode;
	}
	public static String setWorkTime(String Device_IP,String time) {
		return "http://" + Device_IP + "/httpapi.asp?command=setWorkTime:"+time;
	}
	public static String getWorkTime(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getWorkTime";
	}
	public static String getWorkLeftTime(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getWorkLeftTime";
	}
	public static String setCustomInfo(String Device_IP, String InfoName, String InfoValue) {
		// The full command URL is printed to standard output before the same string is returned.
		System.out.println("http://" + Device_IP + "/httpapi.asp?command=setCustomInfo:"
				+InfoName+":" +"\""+InfoValue+"\"");
		// Only InfoValue is wrapped in double quotes: ("name", "Bob") gives
		// setCustomInfo:name:"Bob", with the quotes left unencoded.
		return "http://" + Device_IP + "/httpapi.asp?command=setCustomInfo:"
				+InfoName+":" +"\""+InfoValue+"\"";
	}
	public static String getCustomInfo(String Device_IP, String InfoName) {
		return "http://" + Device_IP + "/httpapi.asp?command=getCustomInfo:"+InfoName;
	}
	public static String setSSID(String Device_IP, String ssid) {
		return "http://" + Device_IP + "/httpapi.asp?command=setSSID:"+ssid;
	}
	public static String setNetwork(String Device_IP, int mode, String password) {
		return "http://" + Device_IP + "/httpapi.asp?command=setNetwork:"+mode+":"+ password;
	}

	public static String setSSIDNetwork(String Device_IP, String ssid, String password) {
		// A fixed "1" sits between ssid and password, whereas setNetwork takes that mode as a
		// parameter.
		return "http://" + Device_IP + "/httpapi.asp?command=setSSIDNetwork:"+ssid+":1:"+password;
	}
	public static String PowerOff(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=PowerOff";
	}
	public static String reboot(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=reboot";
	}
	public static String restoreToDefault(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=restoreToDefault";
	}
	public static String getMvRemoteUpdateStartCheck(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getMvRemoteUpdateStartCheck";
	}
	public static String getMvRemoteUpdateStatus(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getMvRemoteUpdateStatus";
	}
	public static String getMvRemoteUpdateStart(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getMvRemoteUpdateStart";
	}
	public static String getMvRemoteUpdateStatus_2(String Device_IP) {
		// This builds the same command text as getMvRemoteUpdateStatus.
		return "http://" + Device_IP + "/httpapi.asp?command=getMvRemoteUpdateStatus";
	}
	public static String getMvRemoteUpdateWriteImage(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getMvRemoteUpdateWriteImage";
	}
	public static String getMvRomBurnPrecent(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getMvRomBurnPrecent";
	}
	public static String getMvRemoteUpdateBurnStatus(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getMvRemoteUpdateBurnStatus";
	}
	public static String getMvRemoteUpdateWriteJffs2Image(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getMvRemoteUpdateWriteJffs2Image";
	}
	public static String pkill(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?shellCommand:pkill%20-9%20a01controller";
	}
	public static String setPowerManage(String Device_IP, int mode) {
		return "http://" + Device_IP + "/httpapi.asp?command=setPowerManage:"+mode;
	}
	public static String getPowerManage(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getPowerManage";
	}
	public static String setPowerWifiDown(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=setPowerWifiDown";
	}
	public static String familyFastCheck(String Device_IP) {
		// The check always sends the fixed argument 1.
		return "http://" + Device_IP + "/httpapi.asp?command=familyFastCheck:1";
	}
	public static String setCheckTime(String Device_IP,int second) {
		return "http://" + Device_IP + "/httpapi.asp?command=setCheckTime:"+second;
	}
	public static String getCheckTime(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getCheckTime";
	}
	public static String getChildLock(String Device_IP) {
		return "http://" + Device_IP + "/httpapi.asp?command=getChildLock";
	}
	public static String setChildLock(String Device_IP, int mode) {
		return "http://" + Device_IP + "/httpapi.asp?command=setChildLock:"+mode;
	}
	public static String playerModeCmd(String Device_IP, String mode) {
		return "http://" + Device_IP + "/httpapi.asp?command=setPlayerCmd:playerModeCmd:"+mode;
	}
	public static String getJojoOsActionUrl(String Device_IP,String data) {
		// This goes to port 8080 and a different action path, with data added unencoded as the
		// query value.
		return "http://" + Device_IP + ":8080/action/jojoaction?data=" +data;
	}


	public static String getChannel(String uuid) {
		// The uuid is added unencoded to the V1 cloud base.
		return SERVER + "getChannel?uuid=" + uuid;
	}
	/**
	 * 设置机器节目播放位置、节目、频道
	 */
	public static String setChannel() {
		// The setChannel name is added to the SmartHardware channel base.
		return SERVER_3 + "setChannel";
	}
}
