/*
 * Edits one numbered alarm on the currently selected device: its time, its weekdays and its
 * ringtone, which can be a built-in clip or a story picked on another screen. Intent extras feed
 * initData, which fills the views, and the right title button sends the alarm to the device.
 * deviceListener may then send a second ringtone request, and the loading dialog stays up until
 * the last callback. The picker screen hands its choice back through the static customRingtone. On
 * leaving, the screen returns result code 20 with isAlarmSave and the alarm number.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.device.model.DeviceAlarmModel;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.JojoAlarmDateSelectAdapter;
import com.ralneza.jojo.ui.customwidget.ScrollGridView;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.ralneza.jojo.ui.dialog.SimpleTimepickerDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on the time text and the four ringtone buttons; the title buttons and the
 * picker's OK button have their own listeners.
 */
public class ToySetAlarmActivity extends BaseActivity implements View.OnClickListener {

	private RadioGroup v2_alarmGroup;
	private RadioButton v2_radioButton_1;
	private RadioButton v2_radioButton_2;
	private RadioButton v2_radioButton_3;
	private RadioButton v2_radioButton_4;
	/**
	 * Shows the seven weekday cells built in initGridView; selectedList keys are positions in this
	 * grid.
	 */
	private JojoAlarmDateSelectAdapter adapter_date;
	/**
	 * 闹钟铃声
	 */
	private String current_alarminfo_ringtone;
	/**
	 * 上一次传过来的铃声
	 */
	private String rec_alarminfo_ringtone = "";
	private SimpleTimepickerDialog timepickDialog;
	private TextView v2_tv_time;
	private View v2_add_alarm_title;
	private String date;
	private String time;
	/**
	 * The only preview player; every path that plays a clip releases the previous instance first.
	 */
	private MediaPlayer mp1;
	/**
	 * 闹钟是否要存
	 */
	private boolean isAlarmSave = false;

	/**
	 * Holds one stream for two raw clips, whose load ids are stored under keys 1 and 2 in spMap;
	 * released in onDestroy.
	 */
	private SoundPool sp;
	private HashMap<Integer, Integer> spMap = new HashMap<Integer, Integer>();
	/**
	 * custom ringtone
	 */
	public static String customRingtone;
	/**
	 * Read from the intent with 0 as the fallback; sent with every device request and returned in
	 * the result intent.
	 */
	private int currentAlarmNo;
	private DeviceAlarmModel alarminfo;
	/**
	 * Position to flag (1 selected, 0 not), filled for all seven positions by setAlarmDate before
	 * being handed to the adapter.
	 */
	private Map<Integer, Integer> selectedList = new LinkedHashMap<Integer, Integer>();
	private LoadingDialog dialog;

	/**
	 * Completes the save that setAlarmById starts: the clock is set first, and the ringtone is
	 * sent in a second request only if it differs from the one received.
	 */
	private DeviceMessageListenerImp deviceListener = new DeviceMessageListenerImp() {
		@Override
		public void onSetAlarmClock(int errorCode) {
			if (errorCode == 200) {
				// rec_alarminfo_ringtone starts as "" and is set in initData or setAlarmRingtone,
				// so any change of choice since opening triggers the second request.
				if (!rec_alarminfo_ringtone
						.equals(ToySetAlarmActivity.this.current_alarminfo_ringtone)) {
					if (Utils
							.isEmpty(ToySetAlarmActivity.this.current_alarminfo_ringtone)
							|| ToySetAlarmActivity.this.current_alarminfo_ringtone
									.equals("default")) {
						// The dialog is left showing here; onSetAlarmMusicDefault or
						// onSetAlarmMusic dismisses it when the ringtone reply arrives.
						setAlarmDefault(currentAlarmNo);
					} else {
						setAlarmMusicById(currentAlarmNo,
								ToySetAlarmActivity.this.current_alarminfo_ringtone);
					}
				} else {
					dialog.dismiss();
					JojoApplication.getInstance().showToast("设置闹钟成功");
				}
			} else {
				// A failed clock request ends the chain, so no ringtone request is sent.
				dialog.dismiss();
				JojoApplication.getInstance().showToast("设置闹钟失败");
			}
		};

		@Override
		public void onSetAlarmMusicDefault(int errorCode) {
			dialog.dismiss();
			if (errorCode == 200) {
				JojoApplication.getInstance().showToast("设置闹钟成功");
			} else {
				JojoApplication.getInstance().showToast("设置闹钟失败");
			}

		};

		@Override
		public void onSetAlarmMusic(int errorCode) {
			dialog.dismiss();
			if (errorCode == 200) {
				JojoApplication.getInstance().showToast("设置闹钟成功");
			} else {
				dialog.dismiss();
				JojoApplication.getInstance().showToast("设置闹钟失败");
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are initialised before initData, which writes to the time text, the grid adapter
		// and the radio buttons.
		setContentView(R.layout.v2_toy_set_alarm_activiy);
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
		spMap.put(1, sp.load(ToySetAlarmActivity.this, R.raw.alarm1, 1));
		spMap.put(2, sp.load(ToySetAlarmActivity.this, R.raw.alarm2, 1));

		initTitleView();
		initTimeView();
		initGridView();
		initAlarmView();
		initTimePickDialog();
		// Created before the listener is registered because each callback dismisses it.
		dialog = LoadingDialog.createDialog(this);

		currentAlarmNo = getIntent().getIntExtra("currentAlarmNo", 0);
		alarminfo = (DeviceAlarmModel) getIntent().getSerializableExtra(
				"alarminfo");
		// Registered on whichever device is selected now; onDestroy removes it from the device
		// selected at that point.
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.addDeviceMessageListener(deviceListener);
		initData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.removeDeviceMessageListener(deviceListener);
		sp.release();
		if (mp1 != null) {
			mp1.release();
			mp1 = null;
		}
	}

	private void initData() {
		// An alarm that is missing or not set is replaced by a model built from a fixed string, so
		// the views always get values.
		if (alarminfo == null || !alarminfo.isSetted()) {
			alarminfo = new DeviceAlarmModel("1:000000:0000000:5");
		}
		// Unlike the picker's OK handler, no zero padding is applied here; the text is the two
		// getters joined by a colon.
		v2_tv_time.setText(alarminfo.getAlarmhour() + ":"
				+ alarminfo.getAlarmminute());
		setAlarmDate(alarminfo.getAlarmweekday());
		Log.e("Alarm", "get alarm url " + alarminfo.getRingUrl());
		setAlarmRingtone(alarminfo.getRingUrl());
		// A non-empty device URL replaces whatever setAlarmRingtone just put in
		// rec_alarminfo_ringtone, so the save compares against that raw URL.
		if (alarminfo.getRingUrl() != null && !alarminfo.getRingUrl().isEmpty()) {
			rec_alarminfo_ringtone = alarminfo.getRingUrl();
		}

	}

	/**
	 * Needs at least seven entries. weeks[0] goes to grid position 6, the last label, and weeks[1]
	 * to weeks[6] go to positions 0 to 5; any value other than "1" counts as off.
	 */
	private void setAlarmDate(String[] weeks) {
		if (weeks[0].equals("1")) {
			selectedList.put(6, 1);
		} else {
			selectedList.put(6, 0);
		}

		if (weeks[1].equals("1")) {
			selectedList.put(0, 1);
		} else {
			selectedList.put(0, 0);
		}

		if (weeks[2].equals("1")) {
			selectedList.put(1, 1);
		} else {
			selectedList.put(1, 0);
		}

		if (weeks[3].equals("1")) {
			selectedList.put(2, 1);
		} else {
			selectedList.put(2, 0);
		}

		if (weeks[4].equals("1")) {
			selectedList.put(3, 1);
		} else {
			selectedList.put(3, 0);
		}

		if (weeks[5].equals("1")) {
			selectedList.put(4, 1);
		} else {
			selectedList.put(4, 0);
		}

		if (weeks[6].equals("1")) {
			selectedList.put(5, 1);
		} else {
			selectedList.put(5, 0);
		}

		adapter_date.notifyDataSetChanged(selectedList);
	}

	/**
	 * Tests run in order, so an empty tone or the default melody file selects button 1 before the
	 * "alarm1" and "alarm2" checks. A tone containing "mp3" that matches neither is treated as a
	 * custom story, and anything else falls back to the default.
	 */
	private void setAlarmRingtone(String alarm_tone) {
		if (Utils.isEmpty(alarm_tone)
				|| alarm_tone.contains("melody_ralneza_alarm.mp3")) {
			v2_radioButton_1.setChecked(true);
			current_alarminfo_ringtone = "default";
			rec_alarminfo_ringtone = "default";
		} else if (alarm_tone.contains("alarm1")) {
			current_alarminfo_ringtone = "http://static.example/alarm1.mp3";
			v2_radioButton_2.setChecked(true);
		} else if (alarm_tone.contains("alarm2")) {
			current_alarminfo_ringtone = "http://static.example/alarm2.mp3";
			v2_radioButton_3.setChecked(true);
		} else {
			if (alarm_tone.contains("mp3")) {
				current_alarminfo_ringtone = alarm_tone;
				v2_radioButton_4.setChecked(true);
				v2_radioButton_4.setText("自定义故事儿歌");
				// The story id is the last underscore part of the file name without ".mp3"; for
				// ".../abc_123.mp3" this gives "123".
				String[] s = alarm_tone.split("/");
				String[] s1 = s[s.length - 1].split("_");
				this.setStoryName(s1[s1.length - 1].replace(".mp3", ""));
			} else {
				v2_radioButton_1.setChecked(true);
				current_alarminfo_ringtone = "default";
				rec_alarminfo_ringtone = "default";
			}
		}
	}

	private void setStoryName(String story_id) {
		try {
			// A non-numeric id sends no request, so the button keeps the generic custom label set
			// by the caller.
			if (Utils.isNumeric(story_id)) {
				int storyId = Integer.valueOf(story_id);
				V3FMHelper.getInstance().getStoryInfo(storyId,
						new V3FMHelper.IBaseListener<Story>() {

							@Override
							public void onSuccess(
									BaseResult<Story> baseresult) {
								if (baseresult.getData() != null
										&& baseresult.getData().getTitle() != null) {
									SpannableString msp = new SpannableString(
											"自定义故事儿歌\n"
													+ baseresult.getData()
															.getTitle());
									// Index 7 is the length of the seven-character label, so both
									// spans cover the newline and the title: the title shows at
									// 0.9 size in grey.
									msp.setSpan(new RelativeSizeSpan(0.9f),
											7, msp.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									msp.setSpan(new ForegroundColorSpan(
											Color.parseColor("#ff999999")),
											7, msp.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									v2_radioButton_4.setText(msp);
								}
							}

							// On failure the button keeps the generic custom label.
							@Override
							public void onFailure(int errorcode) {
							}
						}, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initAlarmView() {
		v2_alarmGroup = (RadioGroup) this.findViewById(R.id.v2_alarmGroup);
		v2_radioButton_1 = (RadioButton) this
				.findViewById(R.id.v2_radioButton_1);
		v2_radioButton_2 = (RadioButton) this
				.findViewById(R.id.v2_radioButton_2);
		v2_radioButton_3 = (RadioButton) this
				.findViewById(R.id.v2_radioButton_3);
		v2_radioButton_4 = (RadioButton) this
				.findViewById(R.id.v2_radioButton_4);
		v2_radioButton_1.setOnClickListener(this);
		v2_radioButton_2.setOnClickListener(this);
		v2_radioButton_3.setOnClickListener(this);
		v2_radioButton_4.setOnClickListener(this);

	}

	private void initTimeView() {
		v2_tv_time = (TextView) this.findViewById(R.id.v2_tv_time);
		v2_tv_time.setOnClickListener(this);
	}

	private void initTimePickDialog() {
		timepickDialog = new SimpleTimepickerDialog(ToySetAlarmActivity.this);
		timepickDialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timepickDialog.dismiss();
				// DecimalFormat("00") pads to two digits: hour 7, minute 5 gives "07:05", which
				// the save handler later splits on ':'.
				int hour = timepickDialog.getHour();
				int minute = timepickDialog.getMinute();
				DecimalFormat df = new DecimalFormat("00");
				String hour_2 = df.format(hour);
				String minute_2 = df.format(minute);
				v2_tv_time.setText(hour_2 + ":" + minute_2);

			}
		});

	}

	@Override
	public void onClick(View v) {
		Intent intent_story;
		switch (v.getId()) {
		case R.id.v2_tv_time:
			timepickDialog.show();
			break;
		case R.id.v2_radioButton_1:
			current_alarminfo_ringtone = "default";
			if (v2_radioButton_1.isChecked()) {
				// The previous player is stopped while it is playing and always released. A new one
				// is created on every click of a checked button.
				if (mp1 != null) {
					if (mp1.isPlaying()) {
						mp1.stop();
					}
					mp1.release();
				}
				mp1 = MediaPlayer.create(ToySetAlarmActivity.this,
						R.raw.alarmdefault);
				mp1.start();

			}

			break;
		case R.id.v2_radioButton_2:

			current_alarminfo_ringtone = "http://static.example/alarm1.mp3";
			if (v2_radioButton_2.isChecked()) {
				if (mp1 != null) {
					if (mp1.isPlaying()) {
						mp1.stop();
					}
					mp1.release();
				}
				mp1 = MediaPlayer.create(ToySetAlarmActivity.this, R.raw.alarm1);

				mp1.start();
			}
			break;
		case R.id.v2_radioButton_3:

			current_alarminfo_ringtone = "http://static.example/alarm2.mp3";
			if (v2_radioButton_3.isChecked()) {
				if (mp1 != null) {
					if (mp1.isPlaying()) {
						mp1.stop();
					}
					mp1.release();
				}
				mp1 = MediaPlayer.create(ToySetAlarmActivity.this, R.raw.alarm2);
				mp1.start();
			}

			break;
		case R.id.v2_radioButton_4:

			// Stops without releasing, so the player can still be released by the next preview or
			// on exit.
			if (mp1 != null && mp1.isPlaying()) {
				mp1.stop();
			}
			intent_story = new Intent(ToySetAlarmActivity.this,
					StorySelectResourseActivity.class);
			// The "alarm" flag tells the story picker who opened it; its choice comes back through
			// customRingtone.
			intent_story.putExtra("flag", "alarm");
			startActivity(intent_story);
			break;
		default:
			break;
		}
	}

	private void initTitleView() {
		v2_add_alarm_title = (View) findViewById(R.id.v2_add_alarm_title);
		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setText("闹钟设定");
		this.findViewById(R.id.right_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mp1 != null && mp1.isPlaying()) {
							mp1.stop();
						}
						// Expects the text to contain a colon with a numeric minute after it,
						// which both initData and the picker produce.
						String[] time_str = v2_tv_time.getText().toString()
								.split(":");
						String alarm_hour = time_str[0];
						String alarm_minute = time_str[1];
						// Sends the displayed time text as it is, and the adapter's current
						// selection, not selectedList.
						setAlarmById(v2_tv_time.getText().toString(),
								adapter_date.getSelectDates());
						int um_mint = 0;
						// Buckets the minute for analytics: minute 45 reports "07:30" for hour
						// text "07", and minute 10 reports "07:0".
						if (Integer.valueOf(alarm_minute).intValue() >= 30) {
							um_mint = 30;
						} else {
							um_mint = 0;
						}
						
						MobclickAgent.onEvent(
								ToySetAlarmActivity.this,
								"toy_AlarmDetail_Time",
								new StringBuilder(String.valueOf(alarm_hour))
										.append(":").append(um_mint)
										.toString());
					}
				});
		findViewById(R.id.left_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mp1 != null) {
							if (mp1.isPlaying()) {
								mp1.stop();
							}
							mp1.release();
						}
						Intent intent = new Intent();
						intent.putExtra("isAlarmSave", isAlarmSave);
						intent.putExtra("currentAlarmNo", currentAlarmNo);
						// Same result as onBackPressed: code 20, with whether a save was attempted
						// and which alarm this was.
						ToySetAlarmActivity.this.setResult(20, intent);
						finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Stops and releases the player so no preview keeps playing after the screen finishes.
		if(mp1!=null){
			mp1.stop();
			mp1.release();
		}
		
		Intent intent = new Intent();
		intent.putExtra("isAlarmSave", isAlarmSave);
		intent.putExtra("currentAlarmNo", currentAlarmNo);
		ToySetAlarmActivity.this.setResult(20, intent);
		finish();
		
		
	
	}

	private void initGridView() {

		List<String> nameList = new ArrayList<String>();
		// The order of the labels sets the grid positions 0 to 6 that setAlarmDate and
		// selectedList use.
		nameList.add("周一");
		nameList.add("周二");
		nameList.add("周三");
		nameList.add("周四");
		nameList.add("周五");
		nameList.add("周六");
		nameList.add("周日");
		adapter_date = new JojoAlarmDateSelectAdapter(
				ToySetAlarmActivity.this, nameList);
		ScrollGridView gridView = (ScrollGridView) this
				.findViewById(R.id.v2_alarm_date_set_view);
		gridView.setAdapter(adapter_date);
	}

	// 添加修改选项
	private void setAlarmById(String time, Map<Integer, String> mode) {
		// Marked true as soon as a save is sent, whether or not the device reports success.
		isAlarmSave = true;
		// Shown until a deviceListener callback dismisses it.
		dialog.show();
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.setAlarmClock(this.currentAlarmNo, time, mode);
	}

	/**
	 * Sent only from onSetAlarmClock after a successful clock update; the reply arrives in
	 * onSetAlarmMusicDefault.
	 */
	private void setAlarmDefault(int clockNo) {
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.setAlarmMusicDefault(clockNo);

	}

	/**
	 * The url is current_alarminfo_ringtone: either a built-in clip address or a custom story
	 * file; the reply arrives in onSetAlarmMusic.
	 */
	private void setAlarmMusicById(int clockNo, String url) {
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.setAlarmMusic(clockNo, url);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * customRingtone is static, so a value stored while this screen was stopped is applied when it
	 * comes back, once; with none stored the ringtone picked stays.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("Alarm", "alarmname:" + customRingtone);
		if (customRingtone != null) {
			setAlarmRingtone(customRingtone);
			customRingtone = null;
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Alarm", " alarm result code:" + resultCode);

		// Only result code 30 carries a new tone, read from the "alarmname" extra; a null data
		// intent here would throw.
		if (30 == resultCode) {

			customRingtone = data.getExtras().getString("alarmname");
			Log.i("Alarm", "alarmname:" + customRingtone);
		}
		setAlarmRingtone(customRingtone);

		super.onActivityResult(requestCode, resultCode, data);
	}

}
