/*
 * Reports app and device details, mostly through the shared ZenriRio.mContext: package label,
 * name, version and channel, plus the Wi-Fi MAC address and build properties. The package and
 * Wi-Fi lookups catch every exception and return a fallback instead of throwing. isTV builds on
 * the channel value, so both depend on the manifest meta-data.
 */
package com.zenririo.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class TinInfo {
	/**
	 * App Name
	 */
	public static String appname() {
		// Unlike most other getters, this one yields null on failure rather than an empty string.
		String str = null;
		try {
			ApplicationInfo appInfo = ZenriRio.mContext
					.getPackageManager().getApplicationInfo(
							ZenriRio.mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			str = ZenriRio.mContext.getPackageManager()
					.getApplicationLabel(appInfo).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 获取当前 PackageName
	 */
	public static String bundleID() {
		String str = "";
		try {
			ApplicationInfo appInfo = ZenriRio.mContext
					.getPackageManager().getApplicationInfo(
							ZenriRio.mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			str = appInfo.packageName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * App versionName
	 */
	public static String version() {
		String str = "";
		try {
			PackageInfo packInfo = ZenriRio.mContext
					.getPackageManager().getPackageInfo(
							ZenriRio.mContext.getPackageName(), 0);
			str = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * App versionCode
	 */	
	public static String developVersion() {
		String str = "";
		try {
			PackageInfo packInfo = ZenriRio.mContext
					.getPackageManager().getPackageInfo(
							ZenriRio.mContext.getPackageName(), 0);
			// The integer versionCode is returned as text, so 12 becomes "12".
			str = String.valueOf(packInfo.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public static String nativeUrl(){
		return null;
	}
	
	/**
	 * 获取当前渠道号
	 */
	public static String channel() {
		String str = "";
		try {
			ApplicationInfo appInfo = ZenriRio.mContext
					.getPackageManager().getApplicationInfo(
							ZenriRio.mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// GET_META_DATA is needed for metaData to be filled. With no meta-data block at all,
			// the NullPointerException is caught and "" is returned. A missing key instead returns
			// null, which isTV checks for.
			str = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	public static boolean isTV(){
		boolean isTv = false;
		String channel = channel();
		if (channel != null)
		{
			// This is a case-sensitive substring match limited to the listed spellings. For
			// example, "myTVbox" gives true, while "Tv" matches none of them and gives false.
			if(channel.contains("TV") || channel.contains("tv") )
				isTv = true;
			else if(channel.contains("guangdian") || channel.contains("chuangweibox")
					|| channel.contains("dianxinBox")) {
				isTv = true;
			}
		}
		return isTv;
	}
	
	/**
	 * 获得设备的mac地址
	 */
	public static String udid() {
		WifiManager wifi;
		String s = "";
		try
		{
			wifi = (WifiManager) ZenriRio.mContext
				.getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifi.getConnectionInfo();

			// Any exception, such as an unavailable Wi-Fi service, leaves the empty string.
			// Otherwise the value is whatever WifiInfo reports.
			s = info.getMacAddress();
		} catch (Exception e) {		
		}
		return s;
	}

	/**
	 * 获取当前的Android系统版本
	 */
	public static String osversion() {

		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取当前Android机型
	 */
	public static String devicename() {

		return android.os.Build.MODEL;
	}
}
