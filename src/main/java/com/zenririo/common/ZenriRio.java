/*
 * Builds service URLs and holds process-wide state for the ad and app-recommendation features. A
 * static environment switch decides whether rootURL returns the beta or the production root, and
 * both getAPIURL overloads add endpoint paths and query strings to it. In production, VersionCheck
 * and IsRecommend use a separate host instead. SetContext stores the context and creates the UI
 * Handler on the calling thread, so it has to run before enableDebugForCocos2d, which posts
 * through that handler. Two storage helpers report whether external storage is mounted and create
 * a shared folder there.
 */
package com.zenririo.common;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.ralneza.jojo.family.helper.UserLoginHelper;

import java.io.File;

public class ZenriRio {

	public  final static String s_Debug_rootUrl = "http://beta.service.example/";
	public  final static String s_rootUrl= "http://www.service.example/";

	/**
	 * Defaults to production; enableDebug or setAPIEnvironment switches it, and every URL built
	 * afterwards follows the new value.
	 */
	private static APIEnvironment s_APIEnvironment = APIEnvironment.official;
	public static Context mContext = null;

	static Handler s_hanHandler = null;

	/**
	 * Creates the folder if it is missing and returns the path with a trailing slash, so callers
	 * can append a file name directly.
	 */
	public static String getCommonDicretory() {
		String drec = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/tinmanuser/";
		File file = new File(drec);
		if (!file.exists())
			file.mkdirs();
		return drec;
	}

	public enum APIType {
		IsHaveAd, getWebAd, VersionCheck, IsRecommend
	}

	public enum APIEnvironment {
		Debug, official, OutNetwork
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount or a null state gives false.
	 */
	public static boolean CheckHasSDCard() {
		String status = Environment.getExternalStorageState();
		if (status != null)
			if (status.equals(Environment.MEDIA_MOUNTED))
				return true;
			else
				return false;
		else
			return false;
	}

	public static APIEnvironment getAPIEnvironment() {
		return s_APIEnvironment;
	}
	public static boolean getIsDebug() {
		// Both Debug and OutNetwork count as debug, so enableDebug, which picks OutNetwork, also
		// routes rootURL to the beta root.
		return s_APIEnvironment != APIEnvironment.official;
	}
	
	public static String rootURL() {
		
		return getIsDebug()?s_Debug_rootUrl:s_rootUrl;
	}

	/**
	 * With no token the auth_token value is left empty rather than dropped, giving
	 * ?platform=android&app_package_name=<id>&auth_token=.
	 */
	static String getUrlPara() {
		return "?" + "platform=android" + "&"
				+ "app_package_name=" + TinInfo.bundleID() + "&auth_token="
				+ (UserLoginHelper.getInstance().getUserToken()!=null?UserLoginHelper.getInstance().getUserToken().trim():"");
	}

	/**
	 * Landscape maps to screen=0 and portrait to screen=1, and only this overload's getWebAd URL
	 * carries the auth token. VersionCheck and IsRecommend fall to the default branch and return
	 * an empty string.
	 */
	public static String getAPIURL(APIType apityType,boolean isLANDSCAPE) {
		String urlString = "";
		switch (apityType) {
		case IsHaveAd:
			urlString = rootURL()
					+ "Rest/AdApiV2/ad_get_are_there"
					+ "?package_id="
					+ TinInfo.bundleID()+ "&platform=android"+(isLANDSCAPE?"&screen=0":"&screen=1");

			Log.d("test", "IsHaveAd--" + urlString);

			break;
		case getWebAd:

			String parme = 	
			getUrlPara()+(isLANDSCAPE?"&screen=0":"&screen=1") 
			+ "&package=" + TinInfo.bundleID()+ "&package_id=" + TinInfo.bundleID();

			urlString = rootURL()+ "Rest/AdApiV2/showad" + parme;

			Log.d("test", "getWebAd--" + urlString);

			break;

		default:
			break;
		}
		return urlString;
	}
	public static String getAPIURL(APIType apityType) {
		String urlString = "";
		switch (apityType) {
		case IsHaveAd:
			String parme = 
			"?"
			+ "screen=0&"
			+ "platform=android&"
			+ "package_id" + TinInfo.bundleID();
			urlString = rootURL()
					+ "Rest/AdApiV2/ad_get_are_there"
					+ "?package_id="
					+ TinInfo.bundleID()+ "&platform=android";

			Log.d("test", "IsHaveAd--" + urlString);

			break;
		case getWebAd:
			String parma = 
			"?platform=android&package_id=" + TinInfo.bundleID();

			urlString = rootURL()+ "Rest/AdApiV2/showad" + parma;

			Log.d("test", "getWebAd--" + urlString);

			break;
		// In production this endpoint is on a separate host without the Rest/ prefix; both debug
		// modes use the beta root with Rest/.
		case VersionCheck:
			
			parme = "?platform=android&package=" + TinInfo.bundleID();
			if(getIsDebug()) {
				urlString = s_Debug_rootUrl + "Rest/AppVersionV1/get_latest_version" + parme;
			} else {
				urlString = "http://ad.service.example/AppVersionV1/get_latest_version"+parme;
			}
			
			Log.d("test", "get_latest_version--" + urlString);
			break;
		case IsRecommend:
			parme = "?platform=android&package=" + TinInfo.bundleID();
			if(getIsDebug()) {
				urlString = s_Debug_rootUrl + "Rest/MutuallyPushApiV3/get_settings" + parme;
			} else {
				urlString = "http://ad.service.example/MutuallyPushApiV3/get_settings"+parme;
			}

			Log.d("test", "get_settings--" + urlString);
			break;

		default:
			break;
		}
		return urlString;
	}

	public static void setAPIEnvironment(APIEnvironment apEnvironment) {
		s_APIEnvironment = apEnvironment;
	}

	public static Handler getUIHandler() {
		return s_hanHandler;
	}

	public static void SetContext(Context context) {
		mContext = context;
		// new Handler() binds to the calling thread's Looper, so calling this from the main thread
		// makes getUIHandler post work to the UI.
		s_hanHandler = new Handler();
	}

	public static void enableDebugForCocos2d() {
		getUIHandler().post(new Runnable() {
			public void run() {
				enableDebug();
			}
		});
	}
	public static void enableDebug() {
		setAPIEnvironment(APIEnvironment.OutNetwork);
	}
}
