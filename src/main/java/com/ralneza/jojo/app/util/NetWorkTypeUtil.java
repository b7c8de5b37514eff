/*
 * Classifies the active connection and decides whether network use is allowed. getCurrentNetType
 * reads the system ConnectivityManager through JojoApplication.currentApplication, so that field
 * must be set before any call. isCanAcceptNetWork builds on that result, and isNetWorkAvailable
 * first checks for a missing connection.
 */
package com.ralneza.jojo.app.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;

public class NetWorkTypeUtil
{
	// 获取当前网络类型
	public static NetWorkType getCurrentNetType()
	{
		// Connections that are neither Wi-Fi nor mobile, such as Ethernet, keep this NONE value.
		NetWorkType type = NetWorkType.NONE;
		ConnectivityManager cm = (ConnectivityManager)JojoApplication.currentApplication.getSystemService("connectivity");
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null)
			type = NetWorkType.NONE;
		else if (info.getType() == ConnectivityManager.TYPE_WIFI)
			type =  NetWorkType.WIFI;
		else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			int subType = info.getSubtype();
			// Mobile subtypes not listed here count as 2G.
			if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE
					|| subType == TelephonyManager.NETWORK_TYPE_1xRTT)
				type =  NetWorkType._2G;
			else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subType == TelephonyManager.NETWORK_TYPE_HSPA
					|| subType == TelephonyManager.NETWORK_TYPE_HSUPA
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A 
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0 
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B)
				type =  NetWorkType._3G;
			else if (subType == TelephonyManager.NETWORK_TYPE_LTE)
				type =  NetWorkType._4G;
			else
				type =  NetWorkType._2G;
		}
		return type;
	}

	// 判断当前网络是否允许使用
	public static boolean isCanAcceptNetWork()
	{

		NetWorkType netWorkType = getCurrentNetType();
		boolean isCan = true;
		// Only the mobile types consult the config switch. NONE and WIFI fall through with true,
		// so this method alone does not detect a missing connection.
		switch (netWorkType)
		{
			case _2G:
			case _3G:
			case _4G:
				if (JojoConfig.getInstance().canUseMobelNetwork())
					isCan = true;
				else
					isCan = false;
				break;
		}

		return isCan;
	}

	public static boolean isNetWorkAvailable()
	{

		ConnectivityManager cm = (ConnectivityManager)JojoApplication.currentApplication.getSystemService("connectivity");
		NetworkInfo info = cm.getActiveNetworkInfo();

		// Checked first because isCanAcceptNetWork returns true when there is no connection at
		// all.
		if (info == null)
			return false;
		else
			return isCanAcceptNetWork();
	}

	public static enum NetWorkType
	{
		NONE, WIFI, _2G, _3G, _4G
	}
}
