/*
 * Shows a web page in a WebView under a title bar. The address comes from the helpuri extra, or a
 * built-in help center page when that is absent; the title comes from the title extra, or a fixed
 * help title with a close button. Links open in the same view, and back steps through the page
 * history except on cartoon pages, which close at once. A finished page whose address contains
 * stats, on the first page's host, receives the token and device UUID as JSON through a script
 * call. Pages can also change the title through changeTitle.
 */
package com.ralneza.jojo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.AppDeviceInfoUtil;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class JojoHelpActivity extends BaseActivity {
	private MyLanucherTitleViewWidget titleView;
	private WebView web_view_help;
	private String url;
	private String title;
	private String startHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jojo_help);

		url = getIntent().getStringExtra("helpuri");
		title = getIntent().getStringExtra("title");

		// 链接含 cartoon 时暂停播放
		if (url != null && url.contains("cartoon")
				&& JojoApplication.getInstance().getPlayManager().isPlaying()) {
			JojoApplication.getInstance().getPlayManager().pause();
		}

		initTitleView();
		initView();
	}

	private void initTitleView() {
		titleView = (MyLanucherTitleViewWidget) findViewById(R.id.jojo_help_title);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		// With a caller-supplied title only the back button is shown; the close button appears
		// only with the default help title.
		if (!Utils.isEmpty(title)){
			titleView.SetTitleText(title);
		}else {
			titleView.SetTitleText("帮助");
			titleView.SetRightButton("关闭", new MyLanucherTitleViewWidget.OnRightButtonClickListener() {

				@Override
				public void onClick(View button) {
					finish();
				}
			});
		}
		titleView.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						if (url != null && url.contains("cartoon")) {// cartoon 页面直接关闭
							finish();
						} else {
							if (web_view_help.canGoBack()) {
								web_view_help.goBack();
							} else {
								finish();
							}
						}
					}
				});
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		web_view_help = (WebView) findViewById(R.id.web_view_help);
		web_view_help.requestFocus();
		// Pages reach changeTitle from getHtmlObject under the JavaScript name
		// RalnezaBridgeAndroid. It is added before the first page loads so that page can already
		// use it.
		web_view_help.addJavascriptInterface(getHtmlObject(),
				"RalnezaBridgeAndroid");
		WebSettings ws = web_view_help.getSettings();
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setJavaScriptEnabled(true);
		ws.setDefaultTextEncodingName("utf-8");

		// 调试webView
		if (Build.VERSION.SDK_INT >= 19
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		web_view_help.setWebChromeClient(new WebChromeClient());
		web_view_help.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Example: starting on host h, a later page on host h with stats in its address
				// gets the data, while a stats page on any other host does not.
				if (url.contains("stats") && startHost != null
						&& startHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("token", JojoConfig.getInstance().getAuthToken());
					map.put("uuid", AppDeviceInfoUtil.getInstance()
							.getDeviceUUID());
					Gson gson = new Gson();
					final String json = gson.toJson(map);
					// evaluateJavascript exists from API 19 on; older versions run the same call
					// through a javascript: URL and get no result back.
					if (Build.VERSION.SDK_INT >= 19) {
						web_view_help
								.evaluateJavascript(
										"javascript:_ralnezaBridge.call('uuidInfo','"
												+ json + "')",
										new ValueCallback<String>() {
											@Override
											public void onReceiveValue(
													String value) {
											}
										});
					} else {
						web_view_help
								.loadUrl("javascript:_ralnezaBridge.call('uuidInfo','"
										+ json + "')");
					}
				}
			}
		});

		// The first page's host is stored before loading, so onPageFinished can compare later
		// pages against it.
		if (!Utils.isEmpty(url)) {
			startHost = Uri.parse(url).getHost();
			web_view_help.loadUrl(url);
		} else {
			startHost = Uri.parse("http://web.example/helpcenter/index.html").getHost();
			web_view_help
					.loadUrl("http://web.example/helpcenter/index.html");
		}

	}

	private Object getHtmlObject() {
		Object insertObj = new Object() {
			@JavascriptInterface
			@SuppressLint("NewApi")
			public String changeTitle(String name, String i) {

				Log.e("jsLog", name + "====i====hhhhhhhh");
				String method = name;

				try {
					if (titleView != null) {
						method = URLDecoder.decode(name, "utf-8");
						final String title = method;
						// the bridge calls in on its own thread; the title is a view of the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								titleView.SetTitleText(title);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "method:" + method;
			}

		};
		return insertObj;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// WebView timers are process-wide, so pausing and resuming them here affects every WebView
		// in the app, not just this one.
		web_view_help.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		web_view_help.pauseTimers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		web_view_help.destroy();
	}

	@Override
	public void onBackPressed() {
		// Follows the same rule as the title bar's back button: cartoon pages close directly, and
		// other pages step back through the WebView history first.
		if (url != null && url.contains("cartoon")) {// cartoon 页面直接关闭
			finish();
		} else {
			if (web_view_help.canGoBack()) {
				web_view_help.goBack();
			} else {
				finish();
			}
		}
	}
}
