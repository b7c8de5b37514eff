package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.device.ToyDeviceTest.found;
import static com.ralneza.jojo.device.ToyDeviceTest.uuid;
import static com.ralneza.jojo.device.ToyDeviceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.ToyDeviceTest;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.device.model.DeviceAlarmModel;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.stub.server.CloudServer;
import com.ralneza.stub.server.ToyServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Alarm jobs from the toy settings, against the toy stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToyAlarmJobsTest {

	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	@Before
	public void phoneOnWifi() throws Exception {
		new ToyDeviceTest().phoneOnWifi();
		// the ringtones the screen plays on a pick are the app's own raw files
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The alarm list, opened from the settings of a signed-in user's SmartJOJO, with its rows drawn. */
	static ToyAlarmListActivity alarmList(IDevice toy) {
		View settings = ToyScreensTest.shown(ToyScreensTest.settingsOf(toy)).getView();
		settings.findViewById(R.id.view_alarm).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ToyAlarmListActivity list = Robolectric.buildActivity(ToyAlarmListActivity.class, next).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the three slots are read
		return list;
	}

	static ActivityController<ToySetAlarmActivity> edit(ToyAlarmListActivity list) {
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ToySetAlarmActivity.class, next).setup();
	}

	/** Back from the alarm screen: its result reaches the list. */
	static void back(ToyAlarmListActivity list, ToySetAlarmActivity set) {
		set.onBackPressed();
		shadowOf(list).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
	}

	/** A story's title as the content server gives it. */
	static String storyTitle(long id) {
		String[] got = new String[1];
		V3FMHelper.getInstance().getStoryInfo(id, new V3FMHelper.IBaseListener<Story>() {
			@Override
			public void onSuccess(BaseResult<Story> result) {
				got[0] = result.getData().getTitle();
			}

			@Override
			public void onFailure(int errorCode) {
				throw new AssertionError("story " + id + ": " + errorCode);
			}
		}, ToyAlarmJobsTest.class);
		waitFor(() -> got[0] != null);
		return got[0];
	}

	/** The app's task is the one in front (what BaseActivity.onStop asks the system). */
	static void foreground(android.app.Activity activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setTasks(java.util.List.of(task));
	}

	static String hhmm(int h, int m) {
		return String.format("%02d:%02d", h, m);
	}

	/** A new alarm takes the picker's time untouched, the days and a given ringtone; the list shows it. */
	@Test
	public void aNewAlarmIsSetAndListed() {
		ToyScreensTest.signIn();
		IDevice toy = found(false, uuid(), "Lynx");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		ToyAlarmListActivity list = alarmList(toy);
		View row = list.findViewById(R.id.v2_alarm_item_1);
		row.findViewById(R.id.v2_view_alarm_not_setted).performClick();
		ToySetAlarmActivity set = edit(list).get();
		Calendar before = Calendar.getInstance();
		set.findViewById(R.id.v2_tv_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_btn_ok).performClick();
		Calendar after = Calendar.getInstance();
		String time = ((TextView) set.findViewById(R.id.v2_tv_time)).getText().toString();
		assertTrue(time, time.equals(hhmm(before.get(Calendar.HOUR_OF_DAY), before.get(Calendar.MINUTE)))
				|| time.equals(hhmm(after.get(Calendar.HOUR_OF_DAY), after.get(Calendar.MINUTE))));
		GridView days = set.findViewById(R.id.v2_alarm_date_set_view);
		days.getAdapter().getView(0, null, days).performClick(); // Monday
		set.findViewById(R.id.v2_radioButton_2).performClick();
		set.findViewById(R.id.right_button).performClick();
		waitFor(() -> "设置闹钟成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(stand.alarms.get(0).endsWith("/alarm1.mp3"));
		back(list, set);
		waitFor(() -> time.equals(((TextView) row.findViewById(R.id.v2_tv_time)).getText().toString()));
		assertEquals(View.VISIBLE, row.findViewById(R.id.v2_monday).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.v2_sunday).getVisibility());
		assertTrue(((CheckBox) row.findViewById(R.id.v2_ck_alarm)).isChecked());
	}

	/** An alarm on the toy is listed (07:30 local, Mondays) and switched on from its row. */
	@Test
	public void anAlarmIsListedAndSwitchedOn() {
		ToyScreensTest.signIn();
		IDevice toy = found(false, uuid(), "Mink");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		stand.alarms.put(1, "0:233000:1000000:5:default");
		ToyAlarmListActivity list = alarmList(toy);
		View row = list.findViewById(R.id.v2_alarm_item_2);
		assertEquals("07:30", ((TextView) row.findViewById(R.id.v2_tv_time)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.v2_monday).getVisibility());
		CheckBox box = row.findViewById(R.id.v2_ck_alarm);
		assertTrue(!box.isChecked());
		box.performClick();
		waitFor(() -> stand.alarms.get(1).startsWith("1:233000:1000000:"));
		waitFor(() -> "打开闹钟成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Editing keeps the alarm's time and days; a story picked as the ringtone is named and sent to the toy. */
	@Test
	public void anAlarmIsEditedWithAStoryRingtone() {
		ToyScreensTest.signIn();
		IDevice toy = found(false, uuid(), "Newt");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		stand.alarms.put(2, "2:233000:1000000:5:/mnt/alarm/alarm2.mp3");
		ToyAlarmListActivity list = alarmList(toy);
		list.findViewById(R.id.v2_alarm_item_3).findViewById(R.id.v2_view_alarm_setted).performClick();
		ActivityController<ToySetAlarmActivity> screen = edit(list);
		ToySetAlarmActivity set = screen.get();
		assertEquals("07:30", ((TextView) set.findViewById(R.id.v2_tv_time)).getText().toString());
		assertTrue(((RadioButton) set.findViewById(R.id.v2_radioButton_3)).isChecked());
		set.findViewById(R.id.v2_radioButton_4).performClick();
		assertEquals(StorySelectResourseActivity.class.getName(),
				shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		// the story side hands back the story's audio, as the toy's story files are named (<name>_<id>.mp3)
		String audio = "http://static.storyapp.example/audio/story_104.mp3";
		ToySetAlarmActivity.customRingtone = audio;
		foreground(set);
		screen.pause().stop().restart().start().resume();
		assertTrue(((RadioButton) set.findViewById(R.id.v2_radioButton_4)).isChecked());
		String title = storyTitle(104);
		waitFor(() -> ((RadioButton) set.findViewById(R.id.v2_radioButton_4)).getText().toString().endsWith(title));
		set.findViewById(R.id.right_button).performClick();
		waitFor(() -> stand.alarms.get(2).equals("2:233000:1000000:5:/mnt/alarm/story_104.mp3"));
		back(list, set);
		waitFor(() -> !stand.heard.isEmpty() && stand.heard.get(stand.heard.size() - 1).equals("getAlarmClock:2"));
	}

	/** A ringtone picked stays when the screen is stopped and comes back with no story picked; a save the toy does not take says it failed. */
	@Test
	public void aPickStaysOverAStopAndAFailedSaveSaysItFailed() {
		ToyScreensTest.signIn();
		IDevice toy = found(false, uuid(), "Orca");
		ToyAlarmListActivity list = alarmList(toy);
		list.findViewById(R.id.v2_alarm_item_1).findViewById(R.id.v2_view_alarm_not_setted).performClick();
		ActivityController<ToySetAlarmActivity> screen = edit(list);
		ToySetAlarmActivity set = screen.get();
		set.findViewById(R.id.v2_radioButton_3).performClick();
		foreground(set);
		screen.pause().stop().restart().start().resume();
		assertTrue(((RadioButton) set.findViewById(R.id.v2_radioButton_3)).isChecked());
		ToyServer.leave(ToyServer.ap(), false);
		set.findViewById(R.id.right_button).performClick();
		waitFor(() -> "设置闹钟失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Day order and time shift: a SmartJOJO keeps alarms at local time - 8 h with Sunday first, so local hours 0-7
	 * fall on the day before; what the toy gives back reads as the local time and days that were set.
	 */
	@Test
	public void alarmDaysAndTimesComeBackAsSet() {
		IDevice toy = found(false, uuid(), "Pika");
		DeviceAlarmModel[] got = new DeviceAlarmModel[1];
		toy.addDeviceMessageListener(new DeviceMessageListenerImp() {
			@Override
			public void onSetAlarmClock(int errorCode) {
				assertEquals(200, errorCode);
				toy.getAlarmClock(0);
			}

			@Override
			public void onGetAlarmInfo(int errorCode, DeviceAlarmModel data) {
				got[0] = data;
			}
		});
		String[][] cases = { // local time, the day set (0 = Monday .. 6 = Sunday), kept by the toy, read back Sunday first
				{ "00:30", "0", "163000:1000000", "0100000" }, { "07:59", "6", "235900:0000001", "1000000" },
				{ "08:00", "6", "000000:1000000", "1000000" }, { "16:45", "5", "084500:0000001", "0000001" },
				{ "23:10", "0", "151000:0100000", "0100000" } };
		for (String[] c : cases) {
			java.util.Map<Integer, String> days = new java.util.LinkedHashMap<>();
			for (int i = 0; i < 7; i++)
				days.put(i, String.valueOf(i).equals(c[1]) ? "1" : "0");
			got[0] = null;
			toy.setAlarmClock(0, c[0], days);
			waitFor(() -> got[0] != null);
			assertTrue(c[0], ToyServer.get(ToyServer.ap(), false).alarms.get(0).startsWith("2:" + c[2] + ":5:"));
			assertEquals(c[0], got[0].getAlarmhour() + ":" + got[0].getAlarmminute());
			assertEquals(c[0], c[3], String.join("", got[0].getAlarmweekday()));
		}
	}
}
