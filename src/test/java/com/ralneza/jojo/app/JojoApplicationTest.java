/*
 * Drives the application object directly through Umeng push clicks, the AlarmManager reminder and
 * Wi-Fi state broadcasts, with the cloud stub answering. Results are read back from Robolectric's
 * queues of started activities, started services and sent broadcasts. Those queues are consumed as
 * they are read, so the helpers collect intents into lists that the tests can inspect later. The
 * Wi-Fi test sets a system property that the discovery code reads, and clears it afterwards.
 */
package com.ralneza.jojo.app;

import static com.ralneza.jojo.resource.helper.V3FMHelperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.device.helper.UPnpService;
import com.ralneza.jojo.play.helper.PlayLocalManagerImp;
import com.ralneza.jojo.resource.helper.StoryListManager;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.ui.fragment.AppLanucherImageActivity;
import com.ralneza.jojo.ui.fragment.MainToyControlActivity;
import com.ralneza.jojo.ui.fragment.PlayActivity;
import com.ralneza.jojo.ui.fragment.StartMode;
import com.ralneza.jojo.ui.fragment.StoryBaseActivity;
import com.ralneza.stub.server.CloudServer;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** What the application does outside any screen: push messages, the daily theme reminder, Wi-Fi changes. */
@RunWith(RobolectricTestRunner.class)
public class JojoApplicationTest {

	@BeforeClass
	public static void startServers() {
		// Runs once per class, before the first test, so every request the application makes at
		// start finds the stub.
		CloudServer.start();
	}

	private static JojoApplication app() {
		return (JojoApplication) RuntimeEnvironment.getApplication();
	}


	/** The activities started since the last call, by class name. */
	private static List<Intent> started() {
		// Drains the shadow application's queue. A second call right after returns an empty list.
		List<Intent> all = new ArrayList<>();
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;)
			all.add(i);
		return all;
	}

	/**
	 * Because started() consumes the queue, each poll adds to seen. A caller that passes its own
	 * list can afterwards check other screens started on the way, as the push test does with the
	 * main screen.
	 */
	private static Intent waitForStart(Class<?> screen, List<Intent> seen) {
		waitFor(() -> {
			seen.addAll(started());
			return seen.stream().anyMatch(i -> screen.getName().equals(i.getComponent().getClassName()));
		});
		// Once the wait has seen a match, this returns the first intent for that class among
		// everything collected.
		return seen.stream().filter(i -> screen.getName().equals(i.getComponent().getClassName())).findFirst().get();
	}

	/**
	 * Map.of gives one immutable extra pair. The key decides whether the click opens a story or an
	 * album.
	 */
	private static UMessage push(String key, String value) {
		UMessage msg = new UMessage();
		msg.title = "JoJo";
		msg.text = "A new story";
		msg.extra = Map.of(key, value);
		return msg;
	}

	@Test
	public void aTappedPushOpensItsStoryOrItsAlbum() {
		// With story_id 101, the play list should hold exactly that one story.
		PushAgent.getInstance(app()).clickNotification(push("story_id", "101"));
		List<Intent> seen = new ArrayList<>();
		waitForStart(PlayActivity.class, seen);
		assertTrue("no screen was open, so the main screen opens too", seen.stream()
				.anyMatch(i -> MainToyControlActivity.class.getName().equals(i.getComponent().getClassName())));
		assertEquals(1, PlayLocalManagerImp.getInstance().getPlayList().size());
		assertEquals(101L, PlayLocalManagerImp.getInstance().getPlayList().get(0).getId());

		// A new empty list is passed, so intents left from the story click do not count as a match
		// here.
		PushAgent.getInstance(app()).clickNotification(push("coll_id", "21"));
		Intent album = waitForStart(StoryBaseActivity.class, new ArrayList<>());
		assertEquals("album", album.getStringExtra("flag"));
		assertEquals("Little Fox Travels", ((Coll) album.getSerializableExtra(StartMode.ALBUM_INFO)).getTitle());
	}

	@Test
	public void theThemeReminderIsDueAtTheNextSevenPmAndOpensTheThemeAlbum() throws Exception {
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager shadowAlarms = shadowOf(alarms);
		// The theme map must be loaded and the alarm scheduled before anything is read. Both
		// happen asynchronously after start.
		waitFor(() -> !StoryListManager.getInstance().getThemeCollMap().isEmpty()
				&& shadowAlarms.peekNextScheduledAlarm() != null);
		// getNextScheduledAlarm removes the alarm from the shadow's list, while
		// peekNextScheduledAlarm above leaves it there.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
		long now = System.currentTimeMillis();
		// 86_400_000 ms is 24 hours. A 19:00 trigger can be at most one day ahead of now.
		assertTrue("due later today or tomorrow", alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 86_400_000L);
		// The hour is read in GMT+8, so 19 means 7 pm in that zone whatever zone the test machine
		// uses. For example, 11:00 UTC is 19:00 in GMT+8.
		Calendar due = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		due.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(19, due.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, due.get(Calendar.MINUTE));
		assertEquals(86_400_000L, alarm.interval);

		// Firing the alarm's PendingIntent by hand stands in for the system delivering it. Idling
		// then runs the receiver, which posts notification id 1.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification reminder = shadowOf(notifications).getNotification(1);
		assertNotNull(reminder);
		assertEquals("the app's own icon", R.drawable.icon_launcher, reminder.getSmallIcon().getResId());
		reminder.contentIntent.send();
		Intent album = waitForStart(StoryBaseActivity.class, new ArrayList<>());
		assertEquals("album", album.getStringExtra("flag"));
		Coll theme = (Coll) album.getSerializableExtra(StartMode.ALBUM_INFO);
		assertTrue(StoryListManager.getInstance().getThemeCollMap().containsKey(theme.getId()));
		// The notification title and the album that opens must be the same theme album.
		assertEquals(theme.getTitle(), shadowOf(reminder).getContentTitle().toString());
	}

	@Test
	public void wifiGoingOffAndOnStopsAndRestartsDiscovery() {
		// The value lists one toy as uuid, brand, model and address, separated by pipes. This is
		// what discovery reports.
		System.setProperty("jojo.upnp.toys", "uuid-w2|JOJO|SJ-TW1|127.0.2.2");
		try {
			Robolectric.buildActivity(AppLanucherImageActivity.class).setup();
			Intent upnp;
			// The launcher may start several services, so services are taken off the queue until
			// the UPnP one appears.
			while (!UPnpService.class.getName().equals((upnp = shadowOf(app()).getNextStartedService()).getComponent().getClassName()))
				;
			Robolectric.buildService(UPnpService.class, upnp).create();

			app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
			ShadowLooper.idleMainLooper();
			// The count of toy sightings is taken while Wi-Fi is off. Only a new sighting after
			// re-enabling can raise it.
			int found = toysFound();
			app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
			ShadowLooper.idleMainLooper();
			assertEquals("discovery found the toy again", found + 1, toysFound());
		} finally {
			// Clearing the property and sending Wi-Fi off again stops discovery, so it does not
			// keep running into later tests.
			System.clearProperty("jojo.upnp.toys");
			app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
			ShadowLooper.idleMainLooper();
		}
	}

	private static int toysFound() {
		// Counts every sent DEVICE_COME_ACTION broadcast for the listed toy's address. Broadcasts
		// for other addresses are ignored.
		return (int) shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> UPnpService.DEVICE_COME_ACTION.equals(i.getAction()) && "127.0.2.2".equals(i.getStringExtra("ip"))).count();
	}
}
