/*
 * Downloads an APK on a new background thread into the external storage root, naming it after the
 * given name plus ".apk". Progress goes as whole percentages to one static listener that all
 * downloads share. downfile deletes any earlier file of that name, and then DownApp streams the
 * response into it and calls setLoading each time the percentage rises. On an IOException the
 * partial file is deleted and downFailed receives the package name. Reports are dropped while no
 * listener is set.
 */
package com.zenririo.moreapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class DownloadFile {

	private static DownProgressListener downPrepgressListener ;
	protected static String DOWN_PATH =  Environment.getExternalStorageDirectory() + "/";
	
	protected static void setDownPrepgressListener(
			DownProgressListener dPrepgressListener) {
		downPrepgressListener = dPrepgressListener;
	}
	/**
	 * Only the directory is created on the caller's thread; everything else runs on the new
	 * thread.
	 */
	protected static void downfile(final String name,final String url,final Handler handler,final String callback,final String packag) {

		String DESTINATION_PATH = DOWN_PATH;
		// 创建下载的文件存放目录
		File file = new File(DESTINATION_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		new Thread(new Runnable() {
			@Override
			public void run() { 
				String DESTINATION_PATH = DOWN_PATH + name
						+ ".apk";
				// 设置文件存放路径
				File file = new File(DESTINATION_PATH);

				if (file.exists()) {
					file.delete();
				}
				try { 
					DownApp(name,0, file, DESTINATION_PATH, url ,handler,callback, packag);
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
					if (downPrepgressListener != null) {
						downPrepgressListener.downFailed(packag);
					}
				}
			}
		}).start();
	}

	private static void DownApp(String storybean2,int index, File file, String DESTINATION_PATH,
			String url1, Handler myhandler ,String downName, String packag)
			throws IOException {
		int downloaded = 0;
		int old = 0;
		HttpURLConnection connection = null;
		URL url = null;
		url = new URL(url1);
		connection = (HttpURLConnection) url.openConnection();

		file.createNewFile();
		if (file.exists()) {
			// The file was deleted in downfile and recreated just above, so its length is 0 and
			// the Range header asks from byte 0.
			downloaded = (int) file.length();
			connection.setRequestProperty("Range", "bytes=" + file.length()
					+ "-");
		} else {
			file.createNewFile();
			connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
		}

		// This is -1 when the server sends no length; cur then stays 0 in the loop, and the only
		// report is the final "100" after the streams close.
		int nSize = connection.getContentLength();
		BufferedInputStream in = null;
		BufferedOutputStream bout = null;
		FileOutputStream fos = null;
		try {
		in = new BufferedInputStream(connection.getInputStream());
		System.out.println();
		fos = new FileOutputStream(DESTINATION_PATH);
		bout = new BufferedOutputStream(fos, 1024);
		byte[] data = new byte[1024];
		int x = 0;
		while ((x = in.read(data, 0, 1024)) >= 0) {
			bout.write(data, 0, x);
			downloaded += x;
			// For example, 5120 of 10240 bytes gives 50; a report fires only when this reaches at
			// least old + 1, so there is at most one call per whole percent.
			int cur = nSize > 0 ? (int) (((float) downloaded / (float) nSize) * 100) : 0;
			if (cur >= (old + 1)) {
				old = cur;
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("name", storybean2);
				b.putString("downname", downName);
				b.putString("packag", packag);
				msg.setData(b);
				msg.arg1 = cur;
				msg.arg2 = index;
				msg.what = 2;
				// Flushing at 100 puts every byte on disk before the listener is told;
				// RecommendAppActivity starts the install at that point.
				if (cur >= 100) {
					bout.flush();
				}
				if(downPrepgressListener != null){
					downPrepgressListener.setLoading(downName,String.valueOf(cur),packag,storybean2);
				}
				
			}
		}
		bout.flush();
		} finally {
			// The nested finally blocks let the input stream close and the connection disconnect
			// even if closing the output throws.
			try {
				if (bout != null) {
					bout.close();
				}
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} finally {
					connection.disconnect();
				}
			}
		}
		if (nSize <= 0 && downPrepgressListener != null) {
			downPrepgressListener.setLoading(downName, "100", packag, storybean2);
		}
	}
}
