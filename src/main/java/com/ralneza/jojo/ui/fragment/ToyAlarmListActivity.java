/*
 * Shows the three alarm slots of the selected device and lets the user switch each one on or off
 * or open an editor for it. Each device request registers a one-shot DeviceMessageListenerImp
 * through watchReply before the command is sent. The listener removes itself when its reply
 * arrives, and a 15-second timer removes it if no reply comes. The full load is a chain: slot 0's
 * reply asks for slot 1, slot 1's reply asks for slot 2, and only slot 2's reply draws all three
 * rows and closes the loading dialog. Toggling a slot reloads the whole chain, while a saved edit
 * reloads just that slot.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.device.model.DeviceAlarmModel;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

public class ToyAlarmListActivity extends BaseActivity {

	private MyLanucherTitleViewWidget titleView;
	/**
	 * Slot 0 is bound to the layout item v2_alarm_item_1, so each view id is one higher than the
	 * slot index.
	 */
	private View alarm_item_0;
	private View alarm_item_1;
	private View alarm_item_2;
	/**
	 * Runs the reply timeouts on the looper of the thread that builds the activity; onDestroy
	 * clears all of its pending callbacks.
	 */
	private Handler mHandler = new Handler();
	private LoadingDialog dialog;
	/**
	 * Last reply for slot 0; null until its query succeeds, which initItemView shows as a slot
	 * that is not set.
	 */
	private DeviceAlarmModel alarminfo_0;
	private DeviceAlarmModel alarminfo_1;
	private DeviceAlarmModel alarminfo_2;
	/**
	 * The listener from the most recent request; onDestroy removes it from the device so a late
	 * reply cannot reach a finished activity.
	 */
	private DeviceMessageListenerImp pendingListener;
	/**
	 * The single pending timeout. Only a newer watchReply call or onDestroy cancels it, so it may
	 * still fire after its reply has arrived.
	 */
	private Runnable replyTimeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_toy_alarm_list_activity);
		initTitleView();
		initListView();

		dialog = LoadingDialog.createDialog(this);
		// Starts the chain at slot 0; the other two slots are requested from inside the reply
		// callbacks.
		getAlarmById(0);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Passing null removes every callback and message on this handler, including any pending
		// reply timeout.
		mHandler.removeCallbacksAndMessages(null);
		if (pendingListener != null) {
			JojoDeviceManager.getInstance().getCurrentSelectDevice()
					.removeDeviceMessageListener(pendingListener);
		}
		super.onDestroy();
	}

	/**
	 * Closes the loading dialog and removes the listener if no reply arrives within 15 seconds.
	 * A newer request replaces the older wait.
	 */
	private DeviceMessageListenerImp watchReply(final DeviceMessageListenerImp listener) {
		if (replyTimeout != null) {
			mHandler.removeCallbacks(replyTimeout);
		}
		pendingListener = listener;
		replyTimeout = new Runnable() {

			@Override
			public void run() {
				JojoDeviceManager.getInstance().getCurrentSelectDevice()
						.removeDeviceMessageListener(listener);
				dialog.dismiss();
			}
		};
		mHandler.postDelayed(replyTimeout, 15 * 1000);
		return listener;
	}

	private void initTitleView() {
		titleView = (MyLanucherTitleViewWidget) this
				.findViewById(R.id.v2_alarm_list_title);

		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		titleView.SetTitleText("闹钟设置");
		titleView.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						finish();
					}
				});
	}

	private void initListView() {

		alarm_item_0 = findViewById(R.id.v2_alarm_item_1);
		alarm_item_1 = findViewById(R.id.v2_alarm_item_2);
		alarm_item_2 = findViewById(R.id.v2_alarm_item_3);

	}

	/**
	 * Binds one alarm row. Slots that are not set show an "add" view that opens the editor in
	 * "new" mode. Set slots show the time, the weekdays and an on/off box, and tapping the row
	 * opens the editor in "edit" mode with the current alarm. Both editor launches use request
	 * code 100.
	 */
	private void initItemView(View view, final int clockNo,
			final DeviceAlarmModel alarm_info) {

		TextView v2_tv_time = (TextView) view.findViewById(R.id.v2_tv_time);
		TextView v2_sunday = (TextView) view.findViewById(R.id.v2_sunday);
		TextView v2_monday = (TextView) view.findViewById(R.id.v2_monday);
		TextView v2_tuesday = (TextView) view.findViewById(R.id.v2_tuesday);
		TextView v2_wednesday = (TextView) view.findViewById(R.id.v2_wednesday);
		TextView v2_thursday = (TextView) view.findViewById(R.id.v2_thursday);
		TextView v2_friday = (TextView) view.findViewById(R.id.v2_friday);
		TextView v2_saturday = (TextView) view.findViewById(R.id.v2_saturday);
		TextView v2_every = (TextView) view.findViewById(R.id.v2_every);

		final CheckBox v2_ck_alarm = (CheckBox) view
				.findViewById(R.id.v2_ck_alarm);
		// Clears any change listener on the box. The row reacts only to clicks, so the setChecked
		// calls below and the rollbacks after a failed toggle do not send device commands.
		v2_ck_alarm.setOnCheckedChangeListener(null);
		View v2_view_alarm_setted = view
				.findViewById(R.id.v2_view_alarm_setted);

		View v2_view_alarm_not_setted = view
				.findViewById(R.id.v2_view_alarm_not_setted);

		Log.i("ALARM", "alarm:" + alarm_info);
		Log.i("ALARM", "alarm setted:" + (alarm_info != null && alarm_info.isSetted()));
		if (alarm_info != null && alarm_info.isSetted()) {
			v2_view_alarm_not_setted.setVisibility(View.GONE);
			v2_view_alarm_setted.setVisibility(View.VISIBLE);

			v2_view_alarm_setted.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ToyAlarmListActivity.this,
							ToySetAlarmActivity.class);
					intent.putExtra("currentAlarmNo", clockNo);
					intent.putExtra("flag", "edit");
					intent.putExtra("alarminfo", alarm_info);
					startActivityForResult(intent, 100);
				}
			});

			// An operation value of 0 means off, and any other value means on.
			if (alarm_info.getOperation() == 0) {
				v2_ck_alarm.setChecked(false);
			} else {
				v2_ck_alarm.setChecked(true);
			}

			// Hour and minute are joined as they come; for example, 7 and 5 show as "7:5".
			v2_tv_time.setText(alarm_info.getAlarmhour() + ":"
					+ alarm_info.getAlarmminute());

			String[] weeks = alarm_info.getAlarmweekday();
			// Every day means no entry equals "0"; an empty array also counts as every day. For
			// example, {"1","1","1","1","1","0","0"} is not every day, so only Sunday through
			// Thursday are shown.
			boolean isEveryDay = true;
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i].equals("0")) {
					isEveryDay = false;
					break;
				}
			}

			if (isEveryDay) {
				v2_every.setVisibility(View.VISIBLE);

				v2_monday.setVisibility(View.GONE);
				v2_tuesday.setVisibility(View.GONE);
				v2_wednesday.setVisibility(View.GONE);
				v2_thursday.setVisibility(View.GONE);
				v2_friday.setVisibility(View.GONE);
				v2_saturday.setVisibility(View.GONE);
				v2_sunday.setVisibility(View.GONE);
			} else {

				v2_every.setVisibility(View.GONE);

				// Index 0 is Sunday and index 6 is Saturday, so this branch needs at least seven
				// entries.
				if (weeks[0].equals("1")) {
					v2_sunday.setVisibility(View.VISIBLE);
				} else {
					v2_sunday.setVisibility(View.GONE);
				}
				if (weeks[1].equals("1")) {
					v2_monday.setVisibility(View.VISIBLE);
				} else {
					v2_monday.setVisibility(View.GONE);
				}
				if (weeks[2].equals("1")) {
					v2_tuesday.setVisibility(View.VISIBLE);
				} else {
					v2_tuesday.setVisibility(View.GONE);
				}
				if (weeks[3].equals("1")) {
					v2_wednesday.setVisibility(View.VISIBLE);
				} else {
					v2_wednesday.setVisibility(View.GONE);
				}
				if (weeks[4].equals("1")) {
					v2_thursday.setVisibility(View.VISIBLE);
				} else {
					v2_thursday.setVisibility(View.GONE);
				}
				if (weeks[5].equals("1")) {
					v2_friday.setVisibility(View.VISIBLE);
				} else {
					v2_friday.setVisibility(View.GONE);
				}
				if (weeks[6].equals("1")) {
					v2_saturday.setVisibility(View.VISIBLE);
				} else {
					v2_saturday.setVisibility(View.GONE);
				}
			}

			v2_ck_alarm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The box has already flipped when the click arrives, so checked means the
					// user asked to turn the alarm on.
					if (v2_ck_alarm.isChecked()) {
						openAlarmClock(clockNo, alarm_info.getTimeValue(),
								alarm_info.getDay(), v2_ck_alarm);
					} else {
						closeAlarmClock(clockNo, alarm_info.getTimeValue(),
								alarm_info.getDay(), v2_ck_alarm);
					}
				}
			});

		} else {
			v2_view_alarm_setted.setVisibility(View.GONE);
			v2_view_alarm_not_setted.setVisibility(View.VISIBLE);

			v2_view_alarm_not_setted.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ToyAlarmListActivity.this,
							ToySetAlarmActivity.class);
					intent.putExtra("currentAlarmNo", clockNo);
					intent.putExtra("flag", "new");
					startActivityForResult(intent, 100);
				}
			});
		}
	}

	private void getAlarmById(final int clockNo) {
		dialog.show();
		JojoDeviceManager
				.getInstance()
				.getCurrentSelectDevice()
				.addDeviceMessageListener(watchReply(new DeviceMessageListenerImp() {
					@Override
					public void onGetAlarmInfo(int errorCode,
							DeviceAlarmModel data) {
						super.onGetAlarmInfo(errorCode, data);
						JojoDeviceManager.getInstance().getCurrentSelectDevice()
								.removeDeviceMessageListener(this);

						// A code of 200 means success. Any other code ends the chain, leaving the
						// rows as they were and closing the dialog.
						if (errorCode == 200) {
							switch (clockNo) {
							case 0:
								alarminfo_0 = data;
								getAlarmById(1);
								break;
							case 1:
								alarminfo_1 = data;
								getAlarmById(2);
								break;
							case 2:
								alarminfo_2 = data;

								// All three rows are drawn only after the third reply, so the user
								// never sees a mix of old and new slot states.
								showAlarmView(0);
								showAlarmView(1);
								showAlarmView(2);
								dialog.dismiss();
								break;

							default:
								dialog.dismiss();
								break;
							}
							
						} else {
							dialog.dismiss();
							JojoApplication.getInstance().showToast(
									"查询闹钟失败");
						}

					};
				}));
		// If the device never answers, the loading dialog is closed after 15 seconds. The listener
		// is then removed.
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.getAlarmClock(clockNo);
	}

	/**
	 * Like getAlarmById, but it queries one slot, redraws only that row, and does not continue to
	 * other slots.
	 */
	private void getAlarmByIdSingle(final int clockNo) {
		dialog.show();
		JojoDeviceManager
				.getInstance()
				.getCurrentSelectDevice()
				.addDeviceMessageListener(watchReply(new DeviceMessageListenerImp() {
					@Override
					public void onGetAlarmInfo(int errorCode,
							DeviceAlarmModel data) {
						super.onGetAlarmInfo(errorCode, data);
						JojoDeviceManager.getInstance().getCurrentSelectDevice()
								.removeDeviceMessageListener(this);

						if (errorCode == 200) {

							dialog.dismiss();
							// An index outside 0 to 2 stores nothing, and showAlarmView ignores it
							// as well.
							switch (clockNo) {
							case 0:
								alarminfo_0 = data;
								break;
							case 1:
								alarminfo_1 = data;

								break;
							case 2:
								alarminfo_2 = data;
								break;

							default:
								break;
							}
							showAlarmView(clockNo);
						} else {
							dialog.dismiss();
							JojoApplication.getInstance().showToast(
									"查询闹钟失败");
						}

					};
				}));
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.getAlarmClock(clockNo);
	}

	private void showAlarmView(int number) {

		switch (number) {
		case 0:
			initItemView(alarm_item_0, 0, alarminfo_0);
			break;

		case 1:
			initItemView(alarm_item_1, 1, alarminfo_1);
			break;
		case 2:
			initItemView(alarm_item_2, 2, alarminfo_2);
			break;

		default:
			break;
		}

	}

	private void openAlarmClock(final int clockNo, String time, String mode,
			final CheckBox checkbox) {

		dialog.show();
		JojoDeviceManager
				.getInstance()
				.getCurrentSelectDevice()
				.addDeviceMessageListener(watchReply(new DeviceMessageListenerImp() {
					@Override
					public void onEnableOrDisableAlarmClock(int errorCode) {
						super.onEnableOrDisableAlarmClock(errorCode);
						JojoDeviceManager.getInstance().getCurrentSelectDevice()
								.removeDeviceMessageListener(this);

						if (errorCode == 200) {

							// After a successful change, all three slots are reloaded. The dialog
							// stays up because getAlarmById shows it again and only its final step
							// closes it.
							getAlarmById(0);

							JojoApplication.getInstance().showToast("打开闹钟成功！");
						} else {
							dialog.dismiss();
							// Rolls the box back to off so it matches the device after a failed
							// enable.
							checkbox.setChecked(false);
							JojoApplication.getInstance().showToast(
									"打开闹钟出错，请稍后再试");
						}

					};
				}));
		// The second argument is 1 to enable; closeAlarmClock sends 0 with the same time and mode.
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.enableOrDisableAlarmClock(clockNo, 1, time, mode);
	}

	private void closeAlarmClock(final int clockNo, String time, String mode,
			final CheckBox checkbox) {

		dialog.show();
		JojoDeviceManager
				.getInstance()
				.getCurrentSelectDevice()
				.addDeviceMessageListener(watchReply(new DeviceMessageListenerImp() {
					@Override
					public void onEnableOrDisableAlarmClock(int errorCode) {
						super.onEnableOrDisableAlarmClock(errorCode);
						JojoDeviceManager.getInstance().getCurrentSelectDevice()
								.removeDeviceMessageListener(this);

						if (errorCode == 200) {

							getAlarmById(0);
							JojoApplication.getInstance().showToast("关闭闹钟成功！");
						} else {
							dialog.dismiss();
							// Rolls the box back to on so it matches the device after a failed
							// disable.
							checkbox.setChecked(true);
							JojoApplication.getInstance().showToast(
									"关闭闹钟出错，请稍后再试！");
						}

					};
				}));
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.enableOrDisableAlarmClock(clockNo, 0, time, mode);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// No result data when the alarm screen was left without saving
		if (arg2 == null) {
			return;
		}
		// The request code is not checked; any result carrying isAlarmSave set to true triggers a
		// reload. A missing slot number falls back to slot 0.
		boolean isAlarmSave = arg2.getBooleanExtra("isAlarmSave", false);
		int currentAlarmNo = arg2.getIntExtra("currentAlarmNo", 0);
		if (isAlarmSave) {
			getAlarmByIdSingle(currentAlarmNo);
		}

	}
}
