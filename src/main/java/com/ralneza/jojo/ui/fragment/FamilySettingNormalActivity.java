/*
 * Lets the user switch four family-circle options: earpiece mode, receiving pushed messages, and
 * ring and vibrate on a message. Each CheckBox mirrors one boolean held by the JojoConfig
 * singleton. initData copies the stored values into the boxes, and onClick writes a box's new
 * state back. initView must run before initData because initData uses the fields it fills;
 * onCreate runs initView, and onResume then refreshes the boxes every time the screen comes to the
 * front.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

public class FamilySettingNormalActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private MyLanucherTitleViewWidget family_set_title;
	private CheckBox ck_handset_mode;
	private CheckBox ck_notification;
	private CheckBox ck_ring;
	private CheckBox ck_vibrate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_family_activity_setting_normal);
		initTitleView();
		initView();
	}

	/**
	 * Reloading here rather than in onCreate means a value changed elsewhere while this screen was
	 * hidden shows up when it returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initTitleView() {
		family_set_title = (MyLanucherTitleViewWidget) findViewById(R.id.family_set_title);
		family_set_title.setTitleBackGround(R.drawable.bg_titlebar);
		family_set_title.setTitleTextColor("#ff333333");
		family_set_title.SetTitleText("家庭圈设置");
		family_set_title.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						finish();
					}
				});
	}

	private void initView() {
		ck_handset_mode = (CheckBox) findViewById(R.id.ck_handset_mode);
		ck_notification = (CheckBox) findViewById(R.id.ck_notification);
		ck_ring = (CheckBox) findViewById(R.id.ck_ring);
		ck_vibrate = (CheckBox) findViewById(R.id.ck_vibrate);

		// The activity itself is the single listener for all four boxes; onClick tells them apart
		// by view id.
		ck_handset_mode.setOnClickListener(this);
		ck_notification.setOnClickListener(this);
		ck_ring.setOnClickListener(this);
		ck_vibrate.setOnClickListener(this);
	}

	private void initData() {
		if (JojoConfig.getInstance().isHandsetMode()) {
			ck_handset_mode.setChecked(true);
		} else {
			ck_handset_mode.setChecked(false);
		}
		if (JojoConfig.getInstance().isNotificationRing()) {
			ck_ring.setChecked(true);
		} else {
			ck_ring.setChecked(false);
		}
		if (JojoConfig.getInstance().isNotificationVibrate()) {
			ck_vibrate.setChecked(true);
		} else {
			ck_vibrate.setChecked(false);
		}
		if (JojoConfig.getInstance().isReceiveNotification()) {
			ck_notification.setChecked(true);
		} else {
			ck_notification.setChecked(false);
		}
	}

	/**
	 * A CheckBox flips its checked state before its click listener runs, so isChecked already
	 * holds the value the user just chose and is stored as is. The analytics event is sent only
	 * when earpiece mode is turned on, not when it is turned off.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ck_handset_mode:
			// 听筒模式
			if (ck_handset_mode.isChecked()) {
				MobclickAgent.onEvent(FamilySettingNormalActivity.this,
						"family_EarPieceMode");
				JojoConfig.getInstance().setIsHandsetMode(true);
			} else {
				JojoConfig.getInstance().setIsHandsetMode(false);
			}

			break;
		case R.id.ck_notification:
			// 接受消息推送
			if (ck_notification.isChecked()) {
				JojoConfig.getInstance().setIsReceiveNotification(true);
			} else {
				JojoConfig.getInstance().setIsReceiveNotification(false);
			}

			break;
		case R.id.ck_ring:
			// 收到消息铃声
			if (ck_ring.isChecked()) {
				JojoConfig.getInstance().setIsNotificationRing(true);
			} else {
				JojoConfig.getInstance().setIsNotificationRing(false);
			}

			break;
		case R.id.ck_vibrate:
			// 收到消息震动
			if (ck_vibrate.isChecked()) {
				JojoConfig.getInstance().setIsNotificationVibrate(true);
			} else {
				JojoConfig.getInstance().setIsNotificationVibrate(false);
			}

			break;
		}
	}

}
