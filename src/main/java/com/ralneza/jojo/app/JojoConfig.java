/*
 * Stores the app's account data, flags, counters and last-play state in one private
 * SharedPreferences file named by PREFS_NAME, through a single shared instance. Each setter writes
 * through one shared Editor and calls commit, and each getter reads with a fixed default that is
 * returned when the key was never written. The unread count, latest IP, auth token and custom-info
 * groups synchronize on their own lock objects, so calls within one group do not interleave.
 * JojoApplication.currentApplication must be set before the first getInstance call, because the
 * constructor reads it.
 */
package com.ralneza.jojo.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用程序的一些设置配置信息
 */
public class JojoConfig {
	public static final String PREFS_NAME = "jojo";

	private SharedPreferences settings = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * Each lock orders calls only among the methods that synchronize on that same object. The
	 * other setters share the same editor without taking any lock.
	 */
	Object unreadLock = new Object();//未读消息锁
	Object IPLock = new Object();//最新登陆IP锁
	Object authTokenLock = new Object();//AuthToken锁
	Object customInfoLock = new Object();//自定义信息锁

	/**
	 * Runs once, when the holder class is first initialised. If currentApplication is still null
	 * at that point, this throws a NullPointerException.
	 */
	private JojoConfig() {
		settings = JojoApplication.currentApplication
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// One editor is kept and reused for every write. Edits made by one caller stay pending on
		// it until any later commit, which may come from a different caller, writes them all.
		editor = settings.edit();
	}
	
	/**
	 * Holder-class idiom: the JVM initialises the class on the first getInstance call. This
	 * creates the instance lazily, exactly once, even across threads.
	 */
	private static class ConfigManagerContainer {
		private static JojoConfig instance = new JojoConfig();
	}

	public static JojoConfig getInstance() {
		return ConfigManagerContainer.instance;
	}

	// 账号
	public void setUserName(String username) {
		editor.putString("username", username);
		// commit writes to disk synchronously and blocks the calling thread until the write
		// finishes.
		editor.commit();
	}

	public String getUserName() {
		// Returns "" when the key was never set, so an unset name and an empty name read the same.
		return settings.getString("username", "");
	}

	// 密码
	public void setPassword(String password) {
		editor.putString("password", password);
		editor.commit();
	}
	
	public String getBadyBirthday(){
		return settings.getString("birth", "");
	}
	
	public void setBadyBirthday(String birth){
		editor.putString("birth", birth);
		editor.commit();
	}

	public String getPassword() {
		return settings.getString("password", "");
	}

	
	/**
	 * @Description : 设置authtoken
	 */
	public void setAuthToken(String authToken) {
		synchronized (authTokenLock) {
			editor.putString("AuthToken", authToken);
			editor.commit();
		}
	}
	
	/**
	 * @Description : 获取authtoken
	 */
	public String getAuthToken() {
		synchronized (authTokenLock) {
			return settings.getString("AuthToken", "");
		}
	}


	/**
	 * @Description : 设置第一次启动
	 */
	public void setIsFirst(boolean first) {
		editor.putBoolean("first", first);
		editor.commit();
	}

	/**
	 * @Description : 获取是否是第一次启动
	 */
	public boolean getIsFirst() {
		// The default of true makes a fresh install report a first launch until setIsFirst(false)
		// is stored.
		return settings.getBoolean("first", true);
	}
	
	

	/**
	 * @Description : 设置了BookAR第一次启动
	 */
	public void setBookARIsFirst(boolean first) {
		editor.putBoolean("bookarfirst", first);
		editor.commit();
	}

	/**
	 * @Description : 获取BookAR是否是第一次启动
	 */
	public boolean getBookARIsFirst() {
		return settings.getBoolean("bookarfirst", true);
	}
	
	
	
	/**
	 * Changes put on the returned editor join the same pending state as the setters here. They
	 * persist only when something calls commit.
	 */
	public SharedPreferences.Editor getEditor(){
		return editor;
	}

	/**
	 * @Description : 获取未读消息数
	 */
	public int getUnreadMsgCount(){
		synchronized (unreadLock) {
			return settings.getInt("unreadMsgCount", 0);
		}
		
	}
	
	/**
	 * @Description : 未读消息数增加
	 */
	public void increaseUnreadMsgCount(int cnt){
		synchronized (unreadLock) {
			// The read, the add and the write all run under unreadLock, so concurrent increments
			// are not lost. For example, increments of 2 and 3 starting from 0 always end at 5. A
			// negative cnt lowers the count, and nothing here stops it from going below zero or
			// overflowing.
			int total = settings.getInt("unreadMsgCount", 0);
			total += cnt;
			editor.putInt("unreadMsgCount", total);
			editor.commit();
		}
	}
	
	/**
	 * @Description : 未读消息数清零
	 */
	public void clearUnreadMsgCount(){
		synchronized (unreadLock) {
			editor.putInt("unreadMsgCount", 0);
			editor.commit();
		}
	}
	

	// push的token
	public void setPushToken(String pushtoken) {
		editor.putString("pushtoken", pushtoken);
		editor.commit();
	}

	public String getPushToken() {
		return settings.getString("pushtoken", "");
	}

	// 家庭创建
	public void setIsFamilyCreated(String isCreated) {
		editor.putString("familycreated", isCreated);
		editor.commit();
	}

	public String getIsFamilyCreated() {
		return settings.getString("familycreated", "");
	}

	// 家庭加入
	public void setIsFamilyJoined(String isJoined) {
		editor.putString("familyjoined", isJoined);
		editor.commit();
	}

	public String getIsFamilyJoined() {
		return settings.getString("familyjoined", "");
	}

	/**
	 * The flag is stored as a String, so callers compare text; an unset key reads as "true".
	 */
	public void setIsFristSendMsg(String isFrist) {// 第一次发送消息
		editor.putString("fristsendmsg", isFrist);
		editor.commit();
	}

	public String getIsFristSendMsg() {
		return settings.getString("fristsendmsg", "true");
	}

	public void setIsFristShareRecord(String isFrist) {// 第一次发送录音
		editor.putString("fristsharerecord", isFrist);
		editor.commit();
	}

	public String getIsFristShareRecord() {
		return settings.getString("fristsharerecord", "true");
	}

	/**
	 * The whole history is kept as one string, in whatever format the caller builds.
	 */
	public void setFMSearchHistory(String historyword) {// 搜索历史
		editor.putString("historyword", historyword);
		editor.commit();
	}

	public String getFMSearchHistory() {
		return settings.getString("historyword", "");
	}

	// device
	public void setDeviceID(String deviceID) {
		editor.putString("deviceID", deviceID);
		editor.commit();
	}

	public String getDeviceID() {
		return settings.getString("deviceID", "");
	}

	/**
	* @Description : 设置最新登陆IP
	*/
	public void setLatestIP(String ip) {
		synchronized (IPLock) {
			editor.putString("latestIP", ip);
			editor.commit();
		}

	}
	/**
	 * @Description : 获取最新登陆IP
	 */
	public String getLatestIP() {
		synchronized (IPLock) {
			return settings.getString("latestIP", "");
		}

	}

	/**
	 * @Description : 是否为手机模式
	 */
	public boolean isHandsetMode() {
		return settings.getBoolean("handset",false);
	}
	
	/**
	 * @Description : 设置手机模式
	 */
	public void setIsHandsetMode(boolean handsetglag) {
		editor.putBoolean("handset", handsetglag);
		editor.commit();
	}
	
	/**
	 * @Description : 是否接收推送
	 */
	public boolean isReceiveNotification() {
		return settings.getBoolean("notification",true);
	}
	
	/**
	 * @Description : 设为接收推送
	 */
	public void setIsReceiveNotification(boolean receive) {
		editor.putBoolean("notification", receive);
		editor.commit();
	}
	
	/**
	 * @Description : 是否铃声提示
	 */
	public boolean isNotificationRing() {
		return settings.getBoolean("ring",true);
	}
	
	/**
	 * @Description : 设置响铃提示
	 */
	public void setIsNotificationRing(boolean ring) {
		editor.putBoolean("ring", ring);
		editor.commit();
	}
	
	/**
	 * @Description : 是否震动提示
	 */
	public boolean isNotificationVibrate() {
		return settings.getBoolean("vibrate",true);
	}
	
	/**
	 * @Description : 设置震动提示
	 */
	public void setIsNotificationVibrate(boolean ring) {
		editor.putBoolean("vibrate", ring);
		editor.commit();
	}
	
	/**
	*@Description : 设置 Tinman是否已读，点击Tinman后 就未读修改为0 再次收到未读后，自然修改为1
	 * 0：已读，1：未读
	 */
	public int getRalnezaUnRead(){
		// An absent key reads as 1, so Ralneza shows as unread until 0 is stored.
		return settings.getInt("tinmanunread", 1);
	}
	public void setRalnezaUnRead(int ring){
		editor.putInt("tinmanunread", ring);
		editor.commit();
	}
	
	/**
	 * name is used directly as the preference key, so it shares the namespace with every key in
	 * this class. For example, name "username" overwrites the stored account name.
	 */
	public void setCustomInfo(String name, String value){
		synchronized (customInfoLock) {
			editor.putString(name, value);
			editor.commit();
		}
	}
	
	public String getCustomInfo(String name){
		synchronized (customInfoLock) {
			return settings.getString(name, "");
		}
	}
	
	public void setEasyLinkFailedCount(int value){
		synchronized (customInfoLock) {
			// Uses customInfoLock, the same lock as the custom-info methods.
			editor.putInt("easy_link_falied", value);
			editor.commit();
		}
	}
	
	public int getEasyLinkFailedCount(){
		synchronized (customInfoLock) {
			return settings.getInt("easy_link_falied", 0);
		}
	}
	
	/**
	 * 是否允许APP接收Push信息，默认允许接收
	 */
	public boolean canAcceptPush(){
		return settings.getBoolean("acceptpush", true);
	}
	
	/**
	 * 设置APP是否接收Push消息
	 */
	public void setCanAcceptPush(boolean isCanAcceptPush){
		editor.putBoolean("acceptpush", isCanAcceptPush);
		editor.commit();
	}
	
	/**
	 * 是否允许使用移动网络
	 */
	public boolean canUseMobelNetwork(){
		return settings.getBoolean("mobelnetwork", true);
	}
	
	/**
	 * 设置是否允许使用移动网络
	 */
	public void setCanUseMobelNetwork(boolean isMobelNetWork){
		editor.putBoolean("mobelnetwork", isMobelNetWork);
		editor.commit();
	}
	
	/**
	 *@Description : 耳机线控制APP，从而控制Jojo，是否默认
	 */
	public boolean isPhoneDefault(){
		return settings.getBoolean("phonedefault", false);
	}
	public void setIsPhoneDefault(boolean isphonedefault){
		editor.putBoolean("phonedefault", isphonedefault);
		editor.commit();
	}
	
	/**
	*@Description : 是否播放过
	 */
	public void setFirstPlaySuccess(){
		// This can only store true; no method in this class writes false back.
		editor.putBoolean("firstplaysuccess", true);
		editor.commit();
	}
	/**
	*@Description : 用户是否成功播放过故事，默认没有
	 */
	public boolean isFirstPlaySuccess(){
		return settings.getBoolean("firstplaysuccess", false);
	}
	
	/**
	 *@Description : 播放听听列表或故事列表的类型
	 */
	public void setLastPlayListType(int lastPlayType){
		editor.putInt("lastplaylisttype", lastPlayType);
		editor.commit();
	}
	/**
	 * 返回播放听听列表或故事列表的类型
	 */
	public int getLastPlayListType(){
		// -1 means no list type has been recorded yet.
		return settings.getInt("lastplaylisttype", -1);
	}
	
	/**
	 *@Description : 播放电台专辑ID
	 */
	public void setLastPlayListXMAlbumID(long albumID){
		editor.putLong("lastplayxmid", albumID);
		editor.commit();
	}
	/**
	 * 返回播放故事电台的专辑ID
	 */
	public long getLastPlayListXMAlbumID(){
		// -1 means no album ID has been recorded yet.
		return settings.getLong("lastplayxmid", -1);
	}
	
	/**
	 *@Description : 电台播放的Index
	 */
	public void setLastPlayListXMIndex(int index){
		editor.putInt("lastplaylistxmindex", index);
		editor.commit();
	}
	/**
	 * 返回电台播放的Index
	 */
	public int getLastPlayListXMIndex(){
		// The index defaults to 0, the same value a stored first position would give.
		return settings.getInt("lastplaylistxmindex", 0);
	}
	
	/**
	 *@Description : 电台播放的总数
	 */
	public void setLastPlayListXMCount(int count){
		editor.putInt("lastplaylistxmcount", count);
		editor.commit();
	}
	/**
	 * 返回电台播放的总数
	 */
	public int getLastPlayListXMCount(){
		return settings.getInt("lastplaylistxmcount", 0);
	}
	
	/**
	 *@Description : 设置定时模式的故事主题CollID
	 */
	public void setTimerThemeCollID(long collid){
		editor.putLong("timerthemecollid", collid);
		editor.commit();
	}
	
	/**
	 * 返回定时模式的故事主题CollID
	 */
	public long getTimerThemeCollID(){
		// 0 is returned when no timer theme has been chosen.
		return settings.getLong("timerthemecollid", 0);
	}
	

	/**
	 *@Description : 设置Collection 列表是否已请求到更新
	 */
	public void setNewCollList(String newCollList){
		editor.putString("newCollList", newCollList);
		editor.commit();
	}
	
	/**
	 * 返回Collection 列表是否已请求到更新
	 */
	public String getNewCollList(){
		// Returns "" when no update has been recorded.
		return settings.getString("newCollList", "");
	}

	/**
	 *@Description : 设置抢先听 列表是否已请求到更新
	 */
	public void setNewCourseList(String courseIDs){
		editor.putString("newCourseList", courseIDs);
		editor.commit();
	}
	
	/**
	 * 返回抢听 列表是否已请求到更新
	 */
	public String getNewCourseList(){
		// Returns "" when no course IDs have been recorded.
		return settings.getString("newCourseList", "");
	}
	
}
