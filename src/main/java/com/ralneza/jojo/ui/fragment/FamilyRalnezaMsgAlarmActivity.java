/*
 * Shows a fixed info screen with a colored title bar whose back button closes the activity.
 * Tapping the v2_view area records an analytics event and opens JojoHelpActivity on a help page
 * whose query carries this app's version name, read by getVersionName.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

public class FamilyRalnezaMsgAlarmActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_family_ralneza_push);
		initView();
	}

	private void initView() {
		MyLanucherTitleViewWidget titleView = (MyLanucherTitleViewWidget) findViewById(R.id.family_title);
		titleView.setTitleBackGroundColor("#FF1DCBEA");
		titleView.setTitleTextColor("#ffffffff");
		titleView.SetTitleText("铁皮人小喇叭");
		titleView.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						finish();
					}
				});
		findViewById(R.id.v2_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FamilyRalnezaMsgAlarmActivity.this,
						"family_ViewRalnezaHelp");
				Intent intent = new Intent(FamilyRalnezaMsgAlarmActivity.this,
						JojoHelpActivity.class);
				// JojoHelpActivity reads the page address from the helpuri extra, so the key must
				// match on both sides.
				intent.putExtra(
						"helpuri",
						"http://help.example/Qa/family?appver="
								+ getVersionName());
				startActivity(intent);
			}
		});
	};

	/**
	 * Looks up this app's own package with flags 0 and returns its versionName. If the lookup
	 * throws NameNotFoundException, the stack trace is printed and null is returned, which the
	 * caller then appends as the text null.
	 */
	private String getVersionName() {
		String version = null;
		try {
			PackageManager packageManager = getPackageManager();

			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);

			version = packInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
