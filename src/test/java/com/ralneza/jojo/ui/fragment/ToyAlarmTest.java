package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.device.ToyDeviceTest.found;
import static com.ralneza.jojo.device.ToyDeviceTest.uuid;
import static com.ralneza.jojo.device.ToyDeviceTest.waitFor;
import static com.ralneza.jojo.ui.fragment.ToyScreensTest.open;
import static com.ralneza.jojo.ui.fragment.ToyScreensTest.opened;
import static com.ralneza.jojo.ui.fragment.ToyScreensTest.settingsOf;
import static com.ralneza.jojo.ui.fragment.ToyScreensTest.shown;
import static com.ralneza.jojo.ui.fragment.ToyScreensTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.ToyDeviceTest;
import com.ralneza.jojo.device.model.DeviceAlarmModel;
import com.ralneza.stub.server.CloudServer;
import com.ralneza.stub.server.ToyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Alarms and the power schedule of notes/toy-screens.md (J10, J11, J13), from the toy's settings, against the toy stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToyAlarmTest {

	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	@Before
	public void phoneOnWifi() throws Exception {
		new ToyDeviceTest().phoneOnWifi();
		// the ringtones the screen plays as they are picked: a second of sound each
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void leaveScreens() {
		ToyScreensTest.closeScreens();
	}

	/** The set-alarm screen for a slot, opened from the alarm list as the list opens it. */
	static ToySetAlarmActivity setScreen(ToyAlarmListActivity list, int row) {
		list.findViewById(row).findViewById(R.id.v2_view_alarm_not_setted).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ToySetAlarmActivity.class.getName(), next.getComponent().getClassName());
		return opened(Robolectric.buildActivity(ToySetAlarmActivity.class, next).setup());
	}

	static void pickDay(ToySetAlarmActivity screen, int position) {
		GridView days = screen.findViewById(R.id.v2_alarm_date_set_view);
		days.getAdapter().getView(position, null, days).performClick();
	}

	/** J10 and J11: a new alarm at the picked (untouched) time, Monday and Sunday, the first given ringtone; the list shows it and switches it off. */
	@Test
	public void anAlarmIsSetFromTheListAndSwitchedOffThere() {
		signIn();
		IDevice toy = found(false, uuid(), "Beaver");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		View settings = shown(settingsOf(toy)).getView();
		ToyAlarmListActivity list = open(settings.findViewById(R.id.view_alarm), ToyAlarmListActivity.class);
		waitFor(() -> stand.heard.contains("getAlarmClock:2"));
		waitFor(() -> list.findViewById(R.id.v2_alarm_item_1).findViewById(R.id.v2_view_alarm_not_setted).hasOnClickListeners());

		ToySetAlarmActivity screen = setScreen(list, R.id.v2_alarm_item_1);
		Calendar now = Calendar.getInstance();
		screen.findViewById(R.id.v2_tv_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_btn_ok).performClick();
		String time = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		assertEquals(time, ((TextView) screen.findViewById(R.id.v2_tv_time)).getText().toString());
		pickDay(screen, 0);
		pickDay(screen, 6);
		screen.findViewById(R.id.v2_radioButton_2).performClick();
		screen.findViewById(R.id.right_button).performClick();
		waitFor(() -> "设置闹钟成功".equals(ShadowToast.getTextOfLatestToast()));

		int hour = now.get(Calendar.HOUR_OF_DAY);
		String toyTime = String.format("%02d%02d00", (hour + 16) % 24, now.get(Calendar.MINUTE));
		String days = hour >= 8 ? "1100000" : "1000001";
		assertEquals("2:" + toyTime + ":" + days + ":5:http://static.example/alarm1.mp3", stand.alarms.get(0));

		shadowOf(list).receiveResult(new Intent(list, ToySetAlarmActivity.class), 20,
				new Intent().putExtra("isAlarmSave", true).putExtra("currentAlarmNo", 0));
		View row = list.findViewById(R.id.v2_alarm_item_1);
		waitFor(() -> row.findViewById(R.id.v2_view_alarm_setted).getVisibility() == View.VISIBLE);
		assertEquals(time, ((TextView) row.findViewById(R.id.v2_tv_time)).getText().toString());
		row.findViewById(R.id.v2_ck_alarm).performClick();
		waitFor(() -> stand.alarms.get(0).startsWith("0:"));
	}

	/** J11: a save the toy does not take says it failed. */
	@Test
	public void aFailedSaveSaysItFailed() {
		signIn();
		IDevice toy = found(true, uuid(), "Camel");
		View settings = shown(settingsOf(toy)).getView();
		ToyAlarmListActivity list = open(settings.findViewById(R.id.view_alarm), ToyAlarmListActivity.class);
		waitFor(() -> list.findViewById(R.id.v2_alarm_item_1).findViewById(R.id.v2_view_alarm_not_setted).hasOnClickListeners());
		ToySetAlarmActivity screen = setScreen(list, R.id.v2_alarm_item_1);
		ToyServer.leave(ToyServer.ap(), true);
		screen.findViewById(R.id.right_button).performClick();
		waitFor(() -> "设置闹钟失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** J11 on a WiFi toy: the time goes as is, the days Sunday first, and the second given ringtone follows. */
	@Test
	public void aWiFiToysAlarmKeepsItsTimeAndPutsSundayFirst() {
		signIn();
		IDevice toy = found(true, uuid(), "Dingo");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		View settings = shown(settingsOf(toy)).getView();
		ToyAlarmListActivity list = open(settings.findViewById(R.id.view_alarm), ToyAlarmListActivity.class);
		waitFor(() -> list.findViewById(R.id.v2_alarm_item_2).findViewById(R.id.v2_view_alarm_not_setted).hasOnClickListeners());
		ToySetAlarmActivity screen = setScreen(list, R.id.v2_alarm_item_2);
		((TextView) screen.findViewById(R.id.v2_tv_time)).setText("07:05");
		pickDay(screen, 6);
		pickDay(screen, 2);
		screen.findViewById(R.id.v2_radioButton_3).performClick();
		screen.findViewById(R.id.right_button).performClick();
		waitFor(() -> "设置闹钟成功".equals(ShadowToast.getTextOfLatestToast()));
		String alarm = stand.alarms.get(1);
		assertEquals(true, alarm.contains("\"TimeValue\":\"070500\"") && alarm.contains("\"Day\":\"1001000\"")
				&& alarm.contains("\"RingUrl\":\"http://static.example/alarm2.mp3\""));
	}

	/** The Smart toy's alarm as the toy gives it back: its hour is 8 hours behind, so "233000" is half past seven the next day. */
	@Test
	public void aSmartAlarmReadsBackEightHoursOn() {
		DeviceAlarmModel alarm = new DeviceAlarmModel("2:233000:0100000:5:default");
		assertEquals("07", alarm.getAlarmhour());
		assertEquals("30", alarm.getAlarmminute());
		assertEquals(1, alarm.getOperation());
	}

	/** J13: the timed power-off takes the picked time (8 hours behind on the toy) and is switched on; the check interval goes in seconds. */
	@Test
	public void timedPowerOffAndCheckInterval() {
		signIn();
		IDevice toy = found(false, uuid(), "Eland");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		View settings = shown(settingsOf(toy)).getView();
		ToyOnOffPowerActivity screen = open(settings.findViewById(R.id.view_power), ToyOnOffPowerActivity.class);
		waitFor(() -> stand.heard.contains("getCheckTime"));
		Calendar now = Calendar.getInstance();
		screen.findViewById(R.id.tv_off_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_btn_ok).performClick();
		String toyTime = String.format("%02d%02d00", (now.get(Calendar.HOUR_OF_DAY) + 16) % 24, now.get(Calendar.MINUTE));
		waitFor(() -> toyTime.equals(stand.get("clock")) && "1".equals(stand.get("clockOn")));
		waitFor(() -> String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
				.equals(((TextView) screen.findViewById(R.id.tv_off_time)).getText().toString()));

		screen.findViewById(R.id.view_sleep).performClick();
		com.ralneza.jojo.ui.dialog.CheckTimepickerDialog check = (com.ralneza.jojo.ui.dialog.CheckTimepickerDialog) ShadowDialog.getLatestDialog();
		check.setCurrentLastTime(2);
		check.findViewById(R.id.v2_btn_sleep_ok).performClick();
		waitFor(() -> "1800".equals(stand.get("check")));
	}

	/** J16: the toy's baby recordings are listed under their day and one plays on the toy. */
	@Test
	public void babyRecordingsAreListedAndPlayOnTheToy() {
		signIn();
		IDevice toy = found(false, uuid(), "Finch");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		ToyServer.addRecord(stand, "/tmp/jojorecord/rec_0_20261216080000.amr", 12);
		View settings = shown(settingsOf(toy)).getView();
		ToyRecordListActicity screen = open(settings.findViewById(R.id.view_record), ToyRecordListActicity.class);
		android.widget.ListView list = screen.findViewById(R.id.v2_list_music);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		int row = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		waitFor(() -> "1".equals(stand.get("record")));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}
}
