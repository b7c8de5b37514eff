/*
 * Collects device and app identity values (model, a device id, OS name and version, package,
 * version name, platform tag and auth token) and serializes them as a query string, a
 * semicolon-joined "_CUA=" string, or request header maps. A lazily created singleton reads this
 * app's PackageInfo once in its constructor, and the getters that read info depend on that lookup
 * having succeeded. getDeviceUUID falls back through serial, IMEI, Wi-Fi MAC and SIM serial, and
 * finally uses a random UUID stored through JojoConfig, so that last fallback returns the same
 * value on later calls.
 */
package com.ralneza.jojo.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppDeviceInfoUtil {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static AppDeviceInfoUtil instance;
	/**
	 * Field initializers run before the constructor body, so pm is already set when the
	 * constructor calls getPackageInfo.
	 */
	private PackageManager pm = JojoApplication.getInstance().getPackageManager();

	/**
	 * Stays null if the constructor's lookup throws, so getRealAppPackage, getAppVersion and
	 * getAppIcon need that lookup to have succeeded.
	 */
	private PackageInfo info;
	
	public static final String product_key = "YOUR_PRODUCT_KEY";
	public static final String mqtt_version = "1.0";

	private AppDeviceInfoUtil() {

		try {
			// Flags 0 request no optional sections; packageName, versionName and applicationInfo
			// are filled anyway.
			info = pm.getPackageInfo(JojoApplication.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static AppDeviceInfoUtil getInstance() {
		if (instance == null) {
			instance = new AppDeviceInfoUtil();
		}
		return instance;
	}

	public String getDeviceName() {
		Build build = new Build();
		String deviceName = build.MODEL;
		// An empty model or the literal "unknown" is replaced, so a model reported as "unknown"
		// yields "android".
		if (Utils.isEmpty(deviceName) || deviceName.equals("unknown")) {
			deviceName = "android";
		}
		return deviceName;
	}

	/**
	 * 客户端操作系统名
	 * 
	 * @return
	 */
	public String getDeviceOSName() {
		return "android";
	}

	
	/**
	 * 操作系统版本号
	 * 
	 * @return
	 */
	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 应用包名
	 * 
	 * @return
	 */
	public String getAppPackage() {
		// Fixed value, independent of the installed package name that getRealAppPackage reads from
		// info.
		return "com.brinovel.jojotoy";
	}
	
	/**
	 * 应用包名
	 * 
	 * @return
	 */
	public String getRealAppPackage() {
		return info.packageName;
	}
	/**
	 * 应用版本号
	 * 
	 * @return
	 */
	public String getAppVersion() {
		return info.versionName;
	}

	/**
	 * 应用平台
	 * 
	 * @return
	 */
	public String getAppPlatform() {
		return "jojotoy";
	}

	/**
	 * 返回当前程序图标
	 */
	public Bitmap getAppIcon() {
		int icon = info.applicationInfo.icon;
		// The icon is a resource id; BitmapFactory returns null for resources it cannot decode as
		// a bitmap.
		Bitmap bitmap = BitmapFactory.decodeResource(JojoApplication.getInstance().getResources(), icon);
		return bitmap;
	}

	public String getUserToken() {
		return JojoConfig.getInstance().getAuthToken();
	}
	
	public String toString_old() {
		// Values are concatenated without URL encoding, and a null token is printed as the text
		// "null".
		return "_client_info[device_name]=" + getDeviceName() + "&" 
				+ "_client_info[device_uid]=" + getDeviceUUID() + "&" 
				+ "_client_info[device_os_name]=" + getDeviceOSName() + "&"
				+ "_client_info[device_os_version]=" + getOSVersion() + "&"
				+ "_client_info[app_package]=" + getAppPackage() + "&" 
				+ "_client_info[app_version]=" + getAppVersion() + "&"
				+ "_client_info[app_platform]=" + getAppPlatform() + "&"
				+ "_client_info[app_user_auth_token]=" + getUserToken();
	}

	/**
	 * [获取设备唯一标识方法] <br/>
	 * 按优先级生成机器码<br/>
	 * 1.硬件序列号 <br/>
	 * 2.IMEI <br/>
	 * 3.硬件Mac地址<br/>
	 * 4.SIM卡串号<br/>
	 * 5.UUID <br/>
	 * 
	 * @return
	 */
	public String getDeviceUUID() {
		String serial = "";
		// The hardware serial is used as is; the "a"-prefixed fallbacks below run only when it is
		// empty or "unknown".
		if(!Build.SERIAL.isEmpty() && !Build.SERIAL.equals("unknown")){
			serial = Build.SERIAL;
		} else {
			Context context = JojoApplication.currentApplication;
			StringBuilder dId = new StringBuilder();
			// Every fallback id starts with "a" plus a source tag, so IMEI 123 becomes "aimei123".
			dId.append("a");
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String imeiString = telephonyManager.getDeviceId();
				if (!Utils.isEmpty(imeiString)) {
					dId.append("imei");
					dId.append(imeiString);
					serial = dId.toString();
					return serial;
				}

				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String wifiString = wifiInfo.getMacAddress();
				// A MAC equal to the fixed 02:00:00:00:00:00 value is treated like a missing one
				// and skipped.
				if (!Utils.isEmpty(wifiString) && !"02:00:00:00:00:00".equals(wifiString)) {
					dId.append("wifi");
					dId.append(wifiString);
					serial = dId.toString();
					return serial;
				}

				String snString = telephonyManager.getSimSerialNumber();
				if (!Utils.isEmpty(snString)) {
					dId.append("sn");
					dId.append(snString);
					serial = dId.toString();
					return serial;
				}

				// The last fallback reuses the id stored through JojoConfig, creating it only when
				// none is stored.
				String randomUUID = getUUID(context);
				if (!Utils.isEmpty(randomUUID)) {
					dId.append("id");
					dId.append(randomUUID);
					serial = dId.toString();
					return serial;
				}
			} catch (Exception e) {
				e.printStackTrace();
				String randomUUID = getUUID(context);
				dId.append("id").append(randomUUID);
			}
			// Reached after the catch, or when getUUID returned empty, in which case the id is
			// just "a".
			serial = dId.toString();

		}
		return serial;
	}

	/**
	 * The first call with no stored id generates a random UUID and saves it with setDeviceID, and
	 * later calls read that saved value back.
	 */
	public static String getUUID(Context context) {
		JojoConfig appConfig = JojoConfig.getInstance();
		String uuid = appConfig.getDeviceID();
		if (Utils.isEmpty(uuid)) {
			uuid = java.util.UUID.randomUUID().toString();
			appConfig.setDeviceID(uuid);
		}
		return uuid;
	}
	
	@Override
	public String toString() {
		// Index positions fix the field order in the output: name, id, OS, OS version, package,
		// version, platform, token.
		List<String> cuaItems = new ArrayList<String>();
		cuaItems.add(0, getDeviceName());
		cuaItems.add(1, getDeviceUUID());
		cuaItems.add(2, getDeviceOSName());
		cuaItems.add(3, getOSVersion());
		cuaItems.add(4, getAppPackage());
		cuaItems.add(5, getAppVersion());
		cuaItems.add(6, getAppPlatform());
		cuaItems.add(7, getUserToken());
		
		StringBuilder sb = new StringBuilder();
		
		// The last item gets no separator, so the eight items are joined by seven semicolons.
		for(int i = 0; i< cuaItems.size(); i++) {
			if(i == cuaItems.size() - 1) {
				sb.append(cuaItems.get(i));
			} else {
				sb.append(cuaItems.get(i) + ";");
			}
		}
		
		return "_CUA=" + sb.toString();
	}
	
	
	/**
	 * The same values as toString, but keyed by header name; a null token is sent as an empty
	 * string.
	 */
	public Map<String, String> getCUA(){
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("TM_UserAgent_deviceModel", getDeviceName());
		headers.put("TM_UserAgent_deviceUniqueIdentifier", getDeviceUUID());
		headers.put("TM_UserAgent_deviceOS", getDeviceOSName());
		headers.put("TM_UserAgent_deviceOSVersion", getOSVersion());
		headers.put("TM_UserAgent_appBundleIdentifier", getAppPackage());
		headers.put("TM_UserAgent_appIdentityVersion", getAppVersion());
		headers.put("TM_UserAgent_appChannel", getAppPlatform());
		headers.put("TM_UserAgent_appUserAuthToken", (getUserToken() != null) ? getUserToken() : "");
		
		// 只打印头名，不打印令牌等值
		Log.i("Header", headers.keySet().toString());
		
		return headers;
	}
	
	/**
	 * Differs from getCUA in using a productVersion key for the app version and in adding
	 * productKey and productSecretKey entries.
	 */
	public Map<String, String> getCUA_Comm(){
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("TM_UserAgent_deviceModel", getDeviceName());
		headers.put("TM_UserAgent_deviceUniqueIdentifier", getDeviceUUID());	
		headers.put("TM_UserAgent_deviceOS", getDeviceOSName());
		headers.put("TM_UserAgent_deviceOSVersion", getOSVersion());
		headers.put("TM_UserAgent_appBundleIdentifier", getAppPackage());
		headers.put("TM_UserAgent_productVersion", getAppVersion());
		headers.put("TM_UserAgent_appChannel", getAppPlatform());
		headers.put("TM_UserAgent_appUserAuthToken", (getUserToken() != null) ? getUserToken() : "");
		headers.put("TM_UserAgent_productKey", product_key);
		
		headers.put("TM_UserAgent_productSecretKey", "YOUR_PRODUCT_SECRET_KEY");
		
		// 只打印头名，不打印令牌与密钥等值
		Log.i("Header", headers.keySet().toString());
		
		return headers;
	}
}
