/*
 * Hosts the playback screen and chooses which fragment fills the container. If the device manager
 * reports a last chosen play device, it shows the toy fragment; otherwise it shows a phone
 * fragment picked by the play manager's play type (course or story). The two radio buttons then
 * switch between these, and the toy-list button is visible only in toy mode. Both the back view
 * and the back key finish with a slide-down animation. onResume and onPause bracket an analytics
 * timed event for time spent on this screen.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.play.helper.IPlayLocalManager;
import com.ralneza.jojo.ui.dialog.PlayingToyListDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 播放页
 *
 */
public class PlayActivity extends BaseActivity {
	private View view_back;
	private RadioButton rb_phone;
	private RadioButton rb_toy;

	private View view_toylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playing_activity);
		view_back = findViewById(R.id.view_back);
		view_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 finish();// 关闭当前Activity
	             overridePendingTransition(0, R.anim.slide_out_to_bottom);
			}
		});

		view_toylist = findViewById(R.id.view_toylist);
		view_toylist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PlayingToyListDialog dialog = new PlayingToyListDialog(PlayActivity.this);
				dialog.show();
			}
		});
		rb_phone = (RadioButton) findViewById(R.id.rb_phone);
		rb_toy = (RadioButton) findViewById(R.id.rb_toy);

		// The initial radio state is set here, before the change listeners are attached below, so
		// these setChecked calls do not trigger a second fragment replace.
		if (JojoDeviceManager.getInstance().getLastSetPlayDevice() != null) {

			rb_toy.setChecked(true);
			view_toylist.setVisibility(View.VISIBLE);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, new PlayStoryFragment_Toy())
					.commit();

		} else {

			rb_phone.setChecked(true);
			view_toylist.setVisibility(View.GONE);
			IPlayLocalManager.PLAYTYPE playtype = JojoApplication.getInstance().getPlayManager().getPlayType();
			switch (playtype) {
			case COURSE: {

				getSupportFragmentManager().beginTransaction().replace(R.id.container, new PlayCourseFragment_Phone_new())
						.commit();
			}
				break;
			default:
				getSupportFragmentManager().beginTransaction().replace(R.id.container, new PlayStoryFragment_Phone())
						.commit();
				break;
			}

		}

		rb_phone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This listener also fires when the button becomes unchecked. The early return
				// ignores that case, so only a button that becomes checked swaps the fragment.
				if (!isChecked) {
					return;
				}
				IPlayLocalManager.PLAYTYPE playtype = JojoApplication.getInstance().getPlayManager().getPlayType();
				switch (playtype) {
				case COURSE: {

					getSupportFragmentManager().beginTransaction().replace(R.id.container, new PlayCourseFragment_Phone_new())
							.commit();
					break;
				}
				default:
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.container, new PlayStoryFragment_Phone()).commit();
					break;
				}
				view_toylist.setVisibility(View.GONE);
			}
		});

		rb_toy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					return;
				}

				view_toylist.setVisibility(View.VISIBLE);
				getSupportFragmentManager().beginTransaction().replace(R.id.container, new PlayStoryFragment_Toy())
						.commit();

			}
		});
	}

	/**
	 * Matches the back view's behaviour so that both exits use the same slide-out transition
	 * instead of the default one.
	 */
	@Override
	public void onBackPressed() {
		 finish();// 关闭当前Activity
         overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Begin and end use the same event id, so each resume-to-pause span is recorded as one
		// stay duration.
		MobclickAgent.onEventBegin(this, "Play_Staytime");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onEventEnd(this, "Play_Staytime");
	}

}
