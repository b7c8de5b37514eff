/*
 * Static helpers for acting on the device: launching an app by package name, checking for
 * installed packages, downloading an APK in the background and opening the installer, vibrating,
 * and classifying the active network. Most helpers read the shared ZenriRio.mContext, so it must
 * be set before they are called. A download flows downloadApp → DownRunnable.run → DownApp →
 * install.
 */
package com.zenririo.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TinAction {
	/*
	 * 打开APP
	 */
	public static void openApp(String pge,Context ct) {
		PackageManager pm = ct.getPackageManager();
		// getLaunchIntentForPackage returns null when the package is missing or has no launcher
		// activity, so checkApkExist can be used to test first.
		Intent intent = pm.getLaunchIntentForPackage(pge);
		ct.startActivity(intent);

	}
	/**
	 * 打开URL
	 */
	public static void openURL(String url) {
		// The argument is passed on as a package name, so it launches an app rather than opening a
		// web address.
		openApp(url, ZenriRio.mContext);
	}
	/**
	 * 判断app是否已存在
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// Null or empty names return false without querying the package manager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * 判断url是否已存在
	 */
	public static boolean canOpenURL(String url) {		
		return checkApkExist(ZenriRio.mContext,url);
	}
	private static String getCurrentTime()
	{
		// Second-level timestamps name the download files, so two downloads in the same second
		// share a name.
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd-HH-mm-ss");       
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间       
		String   str   =   formatter.format(curDate);  
		return str;
	}
	private static class DownRunnable implements Runnable
	{
		private String downUrl;
		public DownRunnable(String downUrl)
		{
			this.downUrl = downUrl;
		}
		@Override
		public void run() {

			String DESTINATION_PATH = new StringBuilder()
					.append(SDCardManger.getSDDirectory())
					.append("/").append(getCurrentTime()).append(".apk").toString();
			File file = new File(DESTINATION_PATH);
			// Deleting any existing file makes DownApp start from length zero, so its Range header
			// requests the whole file.
			if(file.exists())
				file.delete();
			try {
				DownApp(null, 0, file, DESTINATION_PATH, downUrl, null,
						null,null);
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			}
		}
	}
	public static void downloadApp(final String downUrl) {
		// Network I/O runs on its own thread because Android forbids it on the main thread.
		new Thread(new DownRunnable(downUrl)).start();
	}

	private static void DownApp(final String storyBean, int index, File file,
			String DESTINATION_PATH, String url1, Handler myhandler,
			String downName, String packageName) throws IOException {
		int old = 0;
		int downloaded = 0;
		URL url = new URL(url1);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// createNewFile runs first, so exists() is normally true and the Range start is the
		// current length, which is 0 after run deleted the old file.
		file.createNewFile();
		if (file.exists()) {
			downloaded = (int) file.length();
			connection.setRequestProperty("Range", "bytes=" + file.length()
					+ "-");
		} else {
			file.createNewFile();
			connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
		}

		BufferedInputStream in = null;
		FileOutputStream fos = null;
		BufferedOutputStream bout = null;
		try {
		// getContentLength gives -1 when the server sends no length. In that case the percentage
		// stays 0 and installation waits until after the loop.
		int nSize = connection.getContentLength();
		in = new BufferedInputStream(
				connection.getInputStream());
		
		System.out.println();
		fos = new FileOutputStream(DESTINATION_PATH);
		bout = new BufferedOutputStream(fos, 1024);
		byte[] data = new byte[1024];
		int x = 0;
		while ((x = in.read(data, 0, 1024)) >= 0) {
			bout.write(data, 0, x);
			downloaded += x;
			// The float division avoids integer truncation. For example, 512000 of 1024000 bytes
			// gives 50.
			int cur = nSize > 0 ? (int) (downloaded / (float) nSize * 100) : 0;
			// Progress is logged only when it rises by at least one point. At 100 the buffer is
			// flushed before install, so the installer reads the complete file.
			if (cur >= old + 1) {
				old = cur;
				System.out.println("down percent:" + cur);
				if (cur == 100) {
					bout.flush();
					System.out.println("install--" + file.getAbsolutePath());
					install(file.getAbsolutePath());
				}
			}

		}

		bout.flush();
		// With no known length, the loop never reaches 100, so the install happens here once the
		// stream ends.
		if (nSize <= 0)
			install(file.getAbsolutePath());
		} finally {
			// Closing the buffered stream also closes fos, so fos is closed directly only when
			// bout was never created. The nested finally blocks still close the input and
			// disconnect if an earlier close throws.
			try {
				if (bout != null)
					bout.close();
				else if (fos != null)
					fos.close();
			} finally {
				try {
					if (in != null)
						in.close();
				} finally {
					connection.disconnect();
				}
			}
		}
		return;
	}
	public static void install(String filepath) // 安装apk.
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + filepath),
				"application/vnd.android.package-archive");
		if (ZenriRio.mContext != null) {
			ZenriRio.mContext.startActivity(i);
		}

	}
	private static Vibrator vibrator;
	public static void vibrate() throws Exception {
		// The vibrator service is looked up once and cached. The method throws while mContext is
		// still unset.
		if (vibrator == null) {
			if (ZenriRio.mContext == null) {
				throw new Exception("ZenriRio.mContext==null");
			} else
				
				vibrator = (Vibrator) ZenriRio.mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
		}
	// The durations are in milliseconds and start with a pause: 100 off, 400 on, 100 off, 400 on,
	// for 1000 ms in total. A repeat index of -1 plays the pattern once.
	long [] pattern = {100,400,100,400};   // 停止 开启 停止 开启  
    vibrator.vibrate(pattern,-1);
	
}
	public static boolean isNetworkable() {
		NetWorkType netWorkType = CheckNetWorkType(ZenriRio.mContext);
		// Any connection that is neither Wi-Fi nor mobile counts as no network.
		return (netWorkType == NetWorkType.Mobile)
				|| (netWorkType == NetWorkType.Wifi);
	}

	public static boolean isEnableWifi() {
		NetWorkType netWorkType = CheckNetWorkType(ZenriRio.mContext);
		return (netWorkType == NetWorkType.Wifi);
	}

	public static boolean isEnable3g() {
		NetWorkType netWorkType = CheckNetWorkType(ZenriRio.mContext);
		return (netWorkType == NetWorkType.Mobile);
	}

	private enum NetWorkType {
		NoNetWork, Wifi, Mobile
	}

	private static NetWorkType CheckNetWorkType(Context context) {
		try {

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfoActivity = connectivityManager
					.getActiveNetworkInfo();
			// A missing or unavailable active network gives NoNetWork. So does any exception, such
			// as one from a null context.
			if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {
				return NetWorkType.NoNetWork;
			}
			int netType2 = mobNetInfoActivity.getType();
			if (netType2 == ConnectivityManager.TYPE_WIFI) {
				// Wifi network
				return NetWorkType.Wifi;
			} else if (netType2 == ConnectivityManager.TYPE_MOBILE) {
				// 2G/3G network
				return NetWorkType.Mobile;
			}
			else
			{
				return NetWorkType.NoNetWork;
			}
		} catch (Exception e) {
			return NetWorkType.NoNetWork;
		}
	}
}
