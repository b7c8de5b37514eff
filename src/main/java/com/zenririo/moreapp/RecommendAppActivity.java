/*
 * Hosts a web page of recommended apps, loaded from the "url" extra, and gives it a JavaScript
 * object named RalnezaBridgeAndroid to download APKs, poll progress, check installs and launch
 * apps. Each answer goes back as a window.RalnezaBridgeJS.AndroidChannel.fire call built as a
 * string and run by exeJsCode. The activity registers as DownloadFile's listener, so progress from
 * the download thread reaches setLoading. setLoading updates the static downList and downPree
 * tracking and opens the installer at 100 percent. Links to other hosts leave the WebView.
 */
package com.zenririo.moreapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brinovel.JoJoStory.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class RecommendAppActivity extends Activity implements DownProgressListener{


	/**
	 * activity关闭时候退出动画
	 */
	private int activityCloseExitAnimation;

	/**
	 * activity关闭时候进入动画
	 */
	private int activityCloseEnterAnimation;

	private WebView web; 
	private ImageView closed_btn;
	private ProgressBar progressBar;// 进度条

	private Handler handler;
	
    /**
     * This message code is handled by the case 3 branch of the handler, which runs the script on
     * the UI thread.
     */
    private static final int UI_EVENT_EXEJS = 3;
	
	/**
	 * "0" means no callback has been recorded. downloadAppStatus stores the page's callback here,
	 * and once one is stored, setLoading reports to it instead of the download's own callback.
	 */
	private String CALLBACKNAME = "0";

	/**
	 * These are static, so they outlive one activity instance. downList keeps package names in
	 * start order, and downPree maps each package to its last percentage as text.
	 */
	private static ArrayList <String> downList = new ArrayList<String>();
	private static HashMap<String,String> downPree = new HashMap<String,String>();
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//加入activity关闭动画
		TypedArray activityStyle = this.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
		int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
		activityStyle.recycle();
		
		activityStyle = this.getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[] { android.R.attr.activityCloseEnterAnimation,
				android.R.attr.activityCloseExitAnimation });
		activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
		activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
		activityStyle.recycle();
		setContentView(R.layout.ralneza_moreapp);
		progressBar  = (ProgressBar) findViewById(R.id.progressBar);
		initHandler();
		web = (WebView) findViewById(R.id.web);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setJavaScriptEnabled(true);

		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// JavaScript calls these methods on a WebView background thread, which is why replies go
		// through exeJsCode.
		web.addJavascriptInterface(new Object(){ 
			@JavascriptInterface
			public void downloadAppStatus(String info,String callbak){
				// Replies once per tracked package with its name and percentage, and keeps the
				// callback so that later progress reports use it too.
				if(downPree.size() > 0){
				for(int i = 0; i < downList.size(); i++){
					if( downPree.get(downList.get(i)) != null){
						System.out.println(",callBackName,,,"+callbak);
						CALLBACKNAME = callbak;
						System.out.println("baoming.." + downList.get(i) + "jindgu....." +  downPree.get(downList.get(i)));
						exeJsCode("javascript:window.RalnezaBridgeJS.AndroidChannel.fire('"+callbak+"','"+downList.get(i)+"','"+downPree.get(downList.get(i))+"')");
					}
				  }
				}
				
			}
        
			@JavascriptInterface
			public void downloadApp(String prams,String callbak){
				Log.e("moreApp", prams + "=================kkkkkk");
				System.out.println("\u2264\u0152\u00a0\u02dd\u00b0\u00a3\u00b0\u00a3\u00b0\u00a3\u00b0\u00a3\u00b0\u00a3"+prams);
				// The argument is two URL-encoded parts joined by a literal {}: "u{}p" gives URL u
				// and package p. Without {}, reading s[1] throws ArrayIndexOutOfBoundsException,
				// which the catch below does not handle.
				String [] s = prams.split("\\{\\}");
				try {
					String url = encodePram(s[0]);
					String packag = encodePram(s[1]);
					downfile(url,callbak,packag);
					// The package enters tracking at "0"; setLoading only updates entries that
					// already exist in downPree.
					downList.add(packag);
					downPree.put(packag, "0");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
			@JavascriptInterface
			public void appschemes(String prams,String mathName){
				try {
					checkinatllapp(encodePram(prams),mathName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@JavascriptInterface
			public void openApp(String prams,String callback){
				try {
					RecommendAppActivity.openApp(encodePram(prams), RecommendAppActivity.this);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		, "RalnezaBridgeAndroid");
		web.loadUrl(getIntent().getStringExtra("url"));
		closed_btn = (ImageView) findViewById(R.id.closed_btn);
		closed_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Links on the same host as the starting URL load in place by returning false. Any other
		// link goes to an ACTION_VIEW intent and stays out of the WebView even when no app can
		// open it. If the starting URL has no host, every link goes outside.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String home = Uri.parse(getIntent().getStringExtra("url")).getHost();
				if (home != null && home.equals(Uri.parse(url).getHost())) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE); // 加载完网页进度条消失
			}
	     });
		initHandler();
		
		// DownloadFile keeps one static listener, so the most recently created activity receives
		// progress for all running downloads.
		DownloadFile.setDownPrepgressListener(this);
	}
		// Handler用来接收消息，显示下载进度并执行JS代码
		private void initHandler(){
			handler = new Handler() {
				@Override
				@SuppressLint("NewApi")
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 2:
						int pre = msg.arg1;
						web.loadUrl("javascript:window.RalnezaBridgeJS.AndroidChannel.fire('"+msg.getData().getString("downname")+"','"+pre+"')");
						String p = msg.getData().getString("packag"); 
						if(downPree.containsKey(p)){
							downPree.put(p, String.valueOf(pre));
						}

						if (pre >= 100) {
							for(int i = 0; i < downList.size();i++){
								if(downList.get(i).equals(p))
									downList.remove(i);
							}
							downPree.remove(p);
							install(msg.getData().getString("name"));
						}
						break;
						// evaluateJavascript exists from API 19, and exeJsCode only sends this
						// message on 19 and above.
						case 3:
							String url = msg.getData().getString("url");
							web.evaluateJavascript(url, new ValueCallback<String>() {
								public void onReceiveValue(String value) {
								}
							});
							break;
					}
				}
			};
		}
	/** 清除URL编码 */
	public static String encodePram(String a) throws UnsupportedEncodingException{
		// URLDecoder also turns + into a space, and it throws IllegalArgumentException on a
		// malformed % escape.
		return URLDecoder.decode(a, "UTF-8");
	}
	protected void onDestroy() {
		super.onDestroy();
		CALLBACKNAME = "0";
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs right after finish so the close animations read in onCreate replace the default
		// transition.
		overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
		
	}
	
	private void checkinatllapp(String page  , String mathname){
		
		String url = null;
		if(checkApkExist(this, page)){
			url = "javascript:window.RalnezaBridgeJS.AndroidChannel.fire('"+mathname+"','true')";
		}else{
			url ="javascript:window.RalnezaBridgeJS.AndroidChannel.fire('"+mathname+"','false')";
		}
		exeJsCode(url);
	}
	/**
	 * The name is the start time to the second plus ".apk", so two downloads begun within the same
	 * second share one file name.
	 */
	private void downfile(String url , String callback, String packag){
		DownloadFile.downfile(getCurrentTime()+".apk",url, handler,callback,packag);
	}
	/**
	 * Called on the download thread. Every report is forwarded to the page; at 100 the package
	 * leaves tracking and the installer opens the file.
	 */
	@Override
	public void setLoading(String callback,String pre, String packge,String name) {
		if(web != null){
			exeJsCode("javascript:window.RalnezaBridgeJS.AndroidChannel.fire('"+(CALLBACKNAME != "0"?CALLBACKNAME:callback)+"','"+packge+"','"+pre+"')");
			String p = packge; 
			if(downPree.containsKey(p)){
				downPree.put(p, String.valueOf(pre));
			}
			
			if(Integer.parseInt(pre)>=100){
				for(int i = 0; i < downList.size();i++){
					if(downList.get(i) == packge)
						downList.remove(i);
				}
				downPree.remove(p);
				install(name);
			}
		}
	}
	@Override
	public void downFailed(String packge) {
		// No longer reported as downloading by downloadAppStatus.
		downList.remove(packge);
		downPree.remove(packge);
	}
	/**
	 * On API 19 and above the script goes through the handler and runs on the UI thread; below
	 * that, loadUrl runs on the caller's thread.
	 */
	private void exeJsCode(String jsCode) {
		if(Build.VERSION.SDK_INT >= 19) {
			Message msg = new Message();
			msg.what = UI_EVENT_EXEJS;
			
			Bundle bundle = new Bundle();
			bundle.putString("url", jsCode);
			
			msg.setData(bundle);
			handler.sendMessage(msg);
		} else {
			web.loadUrl(jsCode);
		}
	}
	private void install(String name){
		Intent i = new Intent(Intent.ACTION_VIEW);
		// name already ends in ".apk" from downfile, so yyyy-MM-dd-HH-mm-ss.apk becomes
		// ...apk.apk, the same path DownloadFile wrote.
		String filePath = DownloadFile.DOWN_PATH + name + ".apk";
		i.setDataAndType(Uri.parse("file://" + filePath),
		  "application/vnd.android.package-archive");
		
		startActivity(i);
	}
	@SuppressLint("SimpleDateFormat")
	private String getCurrentTime() {
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	    Date curDate = new Date(System.currentTimeMillis());
	    return formatter.format(curDate);
	}
	private boolean checkApkExist(Context context, String packageName) {
        // Null or empty names count as not installed; GET_UNINSTALLED_PACKAGES also matches apps
        // removed with their data kept.
        if (packageName == null || "".equals(packageName))
         return false;
        try {
         context.getPackageManager().getApplicationInfo(packageName,
           android.content.pm.PackageManager.GET_UNINSTALLED_PACKAGES);
         return true;
        } catch (PackageManager.NameNotFoundException e) {
         return false;
        }
       }
	private static void openApp(String pge, Context ct){
		PackageManager pm = ct.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(pge);
		// A package that is not installed or has no launcher gives no intent.
		if (intent != null)
			ct.startActivity(intent);
	}
}
