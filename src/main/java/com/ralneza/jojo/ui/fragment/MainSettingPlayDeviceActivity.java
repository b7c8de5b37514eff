/*
 * Lets the user choose phone or toy as the preferred playback device, shown as two check boxes
 * that are kept mutually exclusive. Each row click checks its own box, clears the other and stores
 * the choice in JojoConfig as the isPhoneDefault flag, which is true for phone. On creation both
 * boxes are set from that same flag, so exactly one is checked when the screen opens.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

/**
 * 设置默认播放设备
 *
 */
public class MainSettingPlayDeviceActivity extends BaseActivity {

	private View view_phone;
	private View view_toy;
	private CheckBox chk_phone;
	private CheckBox chk_toy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_more_setting_toy);
		initTitleView();
		
		view_phone = findViewById(R.id.view_phone);
		view_toy = findViewById(R.id.view_toy);
		chk_phone = (CheckBox) findViewById(R.id.chk_phone);
		chk_toy = (CheckBox) findViewById(R.id.chk_toy);
		
		// The click listeners sit on the row views rather than the check boxes, and only these row
		// clicks write to JojoConfig.
		view_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chk_phone.setChecked(true);
				chk_toy.setChecked(false);
				JojoConfig.getInstance().setIsPhoneDefault(true);
			}
		});
		
		view_toy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chk_phone.setChecked(false);
				chk_toy.setChecked(true);
				JojoConfig.getInstance().setIsPhoneDefault(false);
			}
		});
		
		// This runs after the listeners are attached, but those are click listeners, so setting
		// the boxes here writes nothing to config.
		if(JojoConfig.getInstance().isPhoneDefault())
		{
			chk_phone.setChecked(true);
			chk_toy.setChecked(false);
		}else
		{
			chk_phone.setChecked(false);
			chk_toy.setChecked(true);
		}
	}
	
	private void initTitleView()
	{
		MyLanucherTitleViewWidget mytitleview=(MyLanucherTitleViewWidget)findViewById(R.id.title);
		mytitleview.setTitleBackGround(R.drawable.bg_titlebar);
		mytitleview.setTitleTextColor("#ff333333");
		mytitleview.SetTitleText("优先播放设备");
		mytitleview.SetLeftButton(R.drawable.btn_back_story,new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

}
