/*
 * Extends WebView with a JavaScript bridge named "RalnezaBridgeAndroid" that lets page scripts
 * open URLs in an in-app activity or externally, check whether a package is installed, launch
 * apps, play or pause a sound, and download APKs. Results go back to the page by calling
 * window.RalnezaBridgeJS.AndroidChannel.fire with a callback name and quoted string arguments,
 * always through exeJsCode. Downloads run on worker threads and record per-package progress in two
 * static collections shared by every instance; at 100 percent the entry is dropped and an install
 * intent starts. Constructors register the bridge and clients, and host code then calls InitSet to
 * configure storage and load the first page.
 */
package com.zenririo.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenririo.common.TinAction;
import com.zenririo.common.customWebActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TinWebView extends WebView {

	/**
	 * One player per view, reused by every playSound call from the page.
	 */
	private PlayManger playManger = new PlayManger();

	private Context mContext = null;

	/**
	 * Notified from the WebViewClient's onPageFinished; when null, page completion is not
	 * reported.
	 */
	private IonPageFinished mIonPageFinished;

	public TinWebView(Context context) {
		super(context);
		mContext = context;
		Init();
	}

	public TinWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		Init();
	}

	public TinWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		Init();
	}

	public void setIonPageFinished(IonPageFinished mIonPageFinished) {
		this.mIonPageFinished = mIonPageFinished;
	}

	/**
	 * Turns on DOM storage, database and app cache, and JavaScript before loadUrl, so the first
	 * page already runs scripts and can reach the bridge.
	 */
	@SuppressLint("NewApi")
	public void InitSet(String url) {
		/**
		 * 用于设置webview访问的时候采用何种方式使用缓存
		 */
		getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);

		/**
		 * 开启DOM storage API 功能
		 */
		getSettings().setDomStorageEnabled(true);
		/**
		 * 开启database storage API功能
		 */

		getSettings().setDatabaseEnabled(true);
		// Database and app cache both live in this folder under the external storage root.
		String cacheDirPath = Environment.getExternalStorageDirectory() + "/tinmanuser/cacheDirPath/";
		getSettings().setDatabasePath(cacheDirPath);
		getSettings().setAppCachePath(cacheDirPath);
		/**
		 * 开启Application Caches功能
		 */
		getSettings().setAppCacheEnabled(true);

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setJavaScriptEnabled(true);
		loadUrl(url);
	}

	// Registers the JS bridge and the web clients.
	private void Init() {
		// Bridge methods take URL-encoded strings from the page; most ignore their callback
		// argument, while downloadAppStatus and appschemes answer through fire with that name.
		addJavascriptInterface(new Object() {

			// Decodes the URL and opens it in customWebActivity under the "url" extra; any failure
			// is silently dropped.
			@JavascriptInterface
			public void openUrlInternal(String url, String callbak) {
				if (url == null)
					return;
				try {
					String s = URLDecoder.decode(url);
					Intent intent = new Intent(getContext(), customWebActivity.class);
					intent.putExtra("url", s);
					getContext().startActivity(intent);
				} catch (Exception e) {

				}
			}

			// A VIEW intent lets the system choose which app handles the decoded URL.
			@JavascriptInterface
			public void openUrlExternal(String url, String callbak) {
				if (url == null)
					return;
				try {
					String s = URLDecoder.decode(url);
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(s);
					intent.setData(content_url);
					getContext().startActivity(intent);
				} catch (Exception e) {

				}
			}

			// For each queued package that still has a progress entry, fires the callback with
			// package and percent, e.g. downList ["com.x"] and downPree {"com.x":"42"} give
			// fire('cb','com.x','42'); the lock on downPree also guards the read of downList.
			@SuppressLint("NewApi")
			@JavascriptInterface
			public void downloadAppStatus(String info, final String callbak) {
				Log.d("test", "downloadAppStatus---info:" + info + "---callbak:" + callbak);
				// 返回当前app名称和进度
				synchronized (downPree) {
				if (downPree.size() > 0) {
					for (int i = 0; i < downList.size(); i++) {
						if (downPree.get(downList.get(i)) != null) {
							System.out.println(",callBackName,,," + callbak);
							System.out.println("baoming.." + downList.get(i) + "jindgu....."
									+ downPree.get(downList.get(i)));
							exeJsCode("javascript:window.RalnezaBridgeJS.AndroidChannel.fire('" + callbak + "',"
									+ "'" + downList.get(i) + "'" + "," + "'" + downPree.get(downList.get(i))
									+ "'" + ")");
						}
					}
				}
				}
			}

			// Expects "<encoded url>{}<package>", split on the literal "{}"; input without "{}"
			// yields one element, so reading s[1] throws and is only printed.
			@JavascriptInterface
			public void downloadApp(String prams, final String callbak) {
				String[] s = prams.split("\\{\\}");
				try {
					String url = URLDecoder.decode(s[0]);
					String packag = s[1];
					Log.d("test", "downloadApp App--" + prams);
					if (prams == null)
						return;
					downfile(url, callbak,packag);
					// 添加到正在下载的队列
					synchronized (downPree) {
						downList.add(packag);
						// Progress starts at "0" so later progress updates, which only touch
						// existing keys, are recorded.
						downPree.put(packag, "0");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Decodes the package name as UTF-8 and answers the callback with 'true' or 'false'.
			@JavascriptInterface
			public void appschemes(String prams, String callback) {
				try {
					checkinatllapp(encodePram(prams), callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@JavascriptInterface
			public void openApp(String prams, String callback) {
				try {
					Log.d("test", "open App--" + prams);
					TinAction.openApp(encodePram(prams), getContext());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// Music controls only change playManger state; the callback names are not used.
			@JavascriptInterface
			public void pauseMusic(String callback) {
				playManger.pauseMusic();
			}

			@JavascriptInterface
			public void resumeMusic(String callback) {
				playManger.resumeMusic();
			}

			@JavascriptInterface
			public void playSound(String url, String callback) {
				playManger.Play(url);
			}

		}, "RalnezaBridgeAndroid");

		// Forwards each page title to mISetTitle when a listener is set.
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.d("ANDROID_LAB", "TITLE=" + title);
				if (mISetTitle != null)
					mISetTitle.setTitle(title);
			}
		};

		setWebChromeClient(wvcc);
		setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				onClientPageFinished();
			};

			// While the current page's original URL contains "showad", every navigation goes to an
			// external VIEW intent and returning true stops the WebView loading it; otherwise
			// false lets the WebView load normally.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				System.out.println("shouldOverrideUrlLoading: " + view.getOriginalUrl());
				if (view.getOriginalUrl() != null && view.getOriginalUrl().contains("showad")) {
					if (mContext != null) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						mContext.startActivity(intent);
					}
					result = true;
				}
				return result;
			};
		});

		initHandler();
	}

	public void onClientPageFinished() {
		if (mIonPageFinished != null)
			mIonPageFinished.onPageFinished();
	}

	/**
	 * 根据包名查询是否安装，
	 */
	@SuppressLint("NewApi")
	private void checkinatllapp(String page, String mathname) {
		// APK全包名存在
		if (TinAction.checkApkExist(getContext(), page)) {
			// The result is passed as the quoted strings 'true' or 'false', not JavaScript
			// booleans.
			Log.d("test", page + "---installed");
			exeJsCode("javascript:window.RalnezaBridgeJS.AndroidChannel.fire('" + mathname
					+ "'," + "'true'" + ")");
		} else {
			// APK全包名不存在
			exeJsCode("javascript:window.RalnezaBridgeJS.AndroidChannel.fire('" + mathname
					+ "'," + "'false'" + ")");
		}
	}

	@SuppressLint("NewApi")
	public void noticeToken(String token) {
		// Pushes the token to the page under the fixed callback name 'noticeToken'.
		exeJsCode("javascript:window.RalnezaBridgeJS.AndroidChannel.fire('noticeToken', " + "'" + token
				+ "' )");
	}

	private void initHandler() {
	}

	/**
	 * Builds the same path the download was written to, DOWN_PATH plus name plus ".apk", and opens
	 * it with the package-archive MIME type so the system installer handles it.
	 */
	private void install(String name) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		String filePath = DOWN_PATH + name+".apk";
		i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		getContext().startActivity(i);
	}

	public interface ISetTitle {
		public void setTitle(String title);
	}

	public interface IonPageFinished {
		public void onPageFinished();
	}

	/**
	 * Set by host code to receive page titles; may stay null.
	 */
	public ISetTitle mISetTitle;

	// download progress of each app, keyed by package
	private static HashMap<String, String> downPree = new HashMap<String, String>();
	// save currently downloading apps
	private static ArrayList<String> downList = new ArrayList<String>();

	/**
	 * Message code for "run this JavaScript", posted by exeJsCode.
	 */
	private static final int UI_EVENT_EXEJS = 3;

	/**
	 * Runs on the thread that constructed the view; case 2 reads percent from arg1 and the bundle
	 * keys downname, packag and name that DownApp uses.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:// update percent
				int pre = msg.arg1;
				exeJsCode("javascript:window.RalnezaBridgeJS.AndroidChannel.fire('"
						+ msg.getData().getString("downname") + "'," + "'" + pre + "')");
				// 获取当前下载的APP名称,用来判断是否存在
				String p = msg.getData().getString("packag");
				// 更新下载进度
				if (downPree.containsKey(p)) {
					downPree.put(p, pre + "");
				}
				// 安装并且删除
				if (pre >= 100) {
					for (int i = 0; i < downList.size(); i++) {
						if (downList.get(i).equals(p)) {
							downList.remove(i);
						}
					}
					downPree.remove(p);
					install(msg.getData().getString("name"));
				}
				break;
			case UI_EVENT_EXEJS:
				String url = (String) msg.obj;
				// The script's return value is ignored.
				evaluateJavascript(url, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
					}
				});
				break;

			default:
				break;
			}
		}

	};

	@SuppressLint("SimpleDateFormat")
	private String getCurrentTime() {
		// Gives the base file name for a download, to the second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String time = formatter.format(curDate);
		return time;
	}

	private void downfile(String url, String callbak,String packag) {
		// Passes "<time>.apk" as the name; the inner downfile appends ".apk" again, and install
		// receives that same name and appends ".apk", so both resolve to the same file.
		downfile(getCurrentTime() + ".apk", url, handler, callbak,packag);
	}

	/**
	 * URL-decodes with UTF-8, e.g. "a%20b" or "a+b" become "a b".
	 */
	public static String encodePram(String pram) throws UnsupportedEncodingException {
		String s = URLDecoder.decode(pram, "UTF-8");
		return s;
	}

	@SuppressLint("NewApi")
	public void setLoading(String callBackName,String pre , String packge,String downname) {
		String callJs = "javascript:window.RalnezaBridgeJS.AndroidChannel.fire('" + callBackName + "',"
				+ "'" + packge + "'" + "," + "'" + pre + "'" + ")";
		Log.d("test",callJs);
		exeJsCode(callJs);
		String p = packge;
		// 更新下载进度
		synchronized (downPree) {
			if (downPree.containsKey(p)) {
				downPree.put(p, pre + "");
			}
		}
		Log.d("test",String.format("%s--------%s", packge,pre));
		// 安装并且删除
		if (Integer.parseInt(pre) >= 100) {
			synchronized (downPree) {
				for (int i = 0; i < downList.size(); i++) {
					if (downList.get(i) == packge) {
						downList.remove(i);
					}
				}
				if (downPree.containsKey(p)) {
					downPree.remove(p);
				}
			}
			install(downname);
		}
	}

	/**
	 * External storage root with a trailing slash; downfile and install both build paths from it.
	 */
	protected static String DOWN_PATH = Environment.getExternalStorageDirectory() + "/";

	/**
	 * Creates the target folder on the calling thread, then downloads on a new thread; IOException
	 * from DownApp is only printed.
	 */
	protected void downfile(final String name, final String url, final Handler handler, final String callbak,final String packag) {
		String DESTINATION_PATH = DOWN_PATH;
		File file = new File(DESTINATION_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		new Thread(new Runnable() {
			public void run() {
				String DESTINATION_PATH = DOWN_PATH + name+".apk";
				File file = new File(DESTINATION_PATH);
				// Deleting first means DownApp starts from an empty file, so its Range header asks
				// from byte 0.
				if (file.exists()) {
					file.delete();
				}
				try {
					DownApp(name, 0, file, DESTINATION_PATH, url, handler, callbak,packag);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Streams url1 into the file in 1024-byte chunks and reports whole-percent progress via
	 * setLoading on this worker thread, e.g. with nSize 2048 the first chunk gives 50 and the
	 * second 100; index only fills arg2.
	 */
	private void DownApp(String storybean2, int index, File file, String DESTINATION_PATH, String url1,
			Handler myhandler, String downName,String packag) throws IOException {

		int old = 0;
		int downloaded = 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(url1).openConnection();
		file.createNewFile();
		if (file.exists()) {
			// createNewFile has just run, so the file exists and downloaded starts at its current
			// length.
			downloaded = (int) file.length();
			connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
		} else {
			file.createNewFile();
			connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
		}
		// getContentLength returns -1 when the server sends no length, which keeps cur at 0 in the
		// loop.
		int nSize = connection.getContentLength();
		BufferedInputStream in = null;
		FileOutputStream fos = null;
		BufferedOutputStream bout = null;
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
				int cur = nSize > 0 ? (int) ((float) downloaded / nSize * 100) : 0;
				// Reports only when the percent rises by at least one, so each value is sent once.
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
					System.out.println("down percent:" + cur);
					// Flushing before the 100 percent report puts the buffered bytes on disk
					// before setLoading starts the install.
					if (cur >= 100)
						bout.flush();

					setLoading(downName,String.valueOf(cur), packag, storybean2);
				}
			}

			bout.flush();
		} finally {
			// Each close sits in its own finally, so a failing close still lets the later streams
			// close and the connection disconnect.
			try {
				if (bout != null)
					bout.close();
				if (fos != null)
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
		// With an unknown length the loop never reaches 100, so completion is reported once here
		// after the streams close.
		if (nSize <= 0)
			setLoading(downName, "100", packag, storybean2);
	}

	/**
	 * Holds one lazily created MediaPlayer; isPlay records that a sound was started and isPause
	 * whether it is paused, gating resume and pause.
	 */
	private class PlayManger {
		private MediaPlayer mediaPlayer;
		private boolean isPlay;
		private boolean isPause;

		public PlayManger() {
			mediaPlayer = null;
		}

		public void resumeMusic() {
			// Resumes only after a sound was started and then paused.
			if (isPlay && isPause) {
				try {
					mediaPlayer.start();
				} catch (Exception e) {

				}
				isPause = false;
			}
		}

		public void pauseMusic() {
			if (isPlay && !isPause) {
				try {
					if (mediaPlayer.isPlaying())
						mediaPlayer.pause();
				} catch (Exception e) {

				}
				// isPause is set even when pause threw, so a later resume will try start.
				isPause = true;
			}
		}

		public void Play(String url) {
			if (url != null) {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					// Starts playback as soon as asynchronous preparation finishes; registered
					// once, when the player is created.
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer arg0) {
							try {
								mediaPlayer.start();
							} catch (Exception e) {

							}
						}
					});
				}
				try {
					// reset returns the player to idle so a new data source can be set on each
					// call.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(url);
					mediaPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Flags are set even when setting up the source threw.
				isPlay = true;
				isPause = false;
			}
		}
	}

	@SuppressLint("NewApi")
	private void exeJsCode(String jsCode) {
		// evaluateJavascript exists from API 19; posting to the handler runs it on the view's
		// thread, since bridge calls and downloads arrive on other threads. Older versions load
		// the "javascript:" URL directly.
		if (Build.VERSION.SDK_INT >= 19) {
			Message msg = new Message();
			msg.what = UI_EVENT_EXEJS;
			msg.obj = jsCode;
			handler.sendMessage(msg);
		} else {
			loadUrl(jsCode);
		}
	}

}
