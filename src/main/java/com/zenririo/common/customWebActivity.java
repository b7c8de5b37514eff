/*
 * Full-screen portrait activity that shows a TinWebView loading the URL passed in the "url" extra,
 * under a header with a title and a back button that closes the activity. The title starts as a
 * loading placeholder and is then overwritten by each title the web view reports through its
 * ISetTitle callback.
 */
package com.zenririo.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.zenririo.web.TinWebView;
import com.zenririo.web.TinWebView.ISetTitle;

public class customWebActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 默认为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestFeature must come before setContentView; calling it afterwards throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		setContentView(R.layout.usercenter_customweb);
		InitView();
	}

	private void InitView(){
		InitHead("正在加载", new OnClickListener() {
			@Override
			public void onClick(View v) {
			finish();
			}
		});
		TinWebView tinWebView_recommend = (TinWebView) findViewById(R.id.tinWebView_Customer);
		tinWebView_recommend.mISetTitle = new ISetTitle() {
			
			@Override
			public void setTitle(String title) {
				((TextView) findViewById(R.id.txt_title)).setText(title);
			}
		};
		// A missing "url" extra passes null to InitSet.
		tinWebView_recommend.InitSet(getIntent().getStringExtra("url"));
	}
	private void InitHead(String title,final OnClickListener onClickListener) {
		((TextView) findViewById(R.id.txt_title)).setText(title);
		findViewById(R.id.img_return).setOnClickListener(onClickListener);
	}
}
