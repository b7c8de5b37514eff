/*
 * Hosts UserPointRulesFragment in the container of a shared settings layout and hides that
 * layout's title bar, because the fragment sets up its own.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

public class UserPointRulesActivity extends BaseActivity {
	private MyLanucherTitleViewWidget titleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jojotoy_setting_activity);
		initTitleView();
		// After recreation the fragment manager restores the earlier fragment, so adding another
		// here would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new UserPointRulesFragment()).commitAllowingStateLoss();
		}
	}
	
	private void initTitleView() {
		titleView = (MyLanucherTitleViewWidget) findViewById(R.id.setting_title);
		titleView.setVisibility(View.GONE);

	}
	
}
