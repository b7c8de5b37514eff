/*
 * Activity that hosts CourseExchangeCodeFragment inside a shared settings layout, with that
 * layout's title widget hidden.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

public class CourseExchangeCodeActivity extends BaseActivity {
	private MyLanucherTitleViewWidget titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jojotoy_setting_activity);
		initTitleView();

		// The fragment is added only on a fresh start. After recreation, the fragment manager
		// restores it, which avoids a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new CourseExchangeCodeFragment()).commitAllowingStateLoss();
		}
	}

	private void initTitleView() {
		titleView = (MyLanucherTitleViewWidget) findViewById(R.id.setting_title);
		titleView.setVisibility(View.GONE);
	}

}
