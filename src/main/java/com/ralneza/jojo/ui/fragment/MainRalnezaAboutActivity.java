/*
 * Shows the about screen. It inflates the layout and sets up the custom title bar, whose left
 * button closes the activity. It then resizes the banner image so that its height follows the
 * screen width.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

public class MainRalnezaAboutActivity extends BaseActivity {
	private MyLanucherTitleViewWidget titleView;
	private ImageView v2_img_ralneza_about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_about_ralneza_activity);

		initTitleView();
		v2_img_ralneza_about = (ImageView) findViewById(R.id.v2_img_ralneza_about);
		// The cast assumes the image sits directly inside a LinearLayout. Only the height is
		// changed; the width stays as the layout declares it.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v2_img_ralneza_about
				.getLayoutParams(); // 取控件当前的布局参数
		param.height = getBannerHeight();

		v2_img_ralneza_about.setLayoutParams(param); // 使设置好的布局参数应用到控件
	}
	
	/**
	 * Keeps a 640:260 width-to-height ratio using integer division. For example, a 720-pixel-wide
	 * screen gives 720 * 260 / 640 = 292 (292.5 truncated).
	 */
	private int getBannerHeight() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int hight = width * 260 /640;
		return hight;
	}

	private void initTitleView() {
		titleView = (MyLanucherTitleViewWidget) findViewById(R.id.v2_about_ralneza_title);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		titleView.SetTitleText("关于我们");
		titleView.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}
}
