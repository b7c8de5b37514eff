/*
 * Checks how the app reacts to events that start outside it: a family chat message arriving while
 * the main screen is open, the account being signed in on another device, toy status and medal
 * messages over MQTT, and the chat relay being down. familyWithPhone builds a family of two with
 * the second member connected through a Phone, and say sends a text message from that phone. Tests
 * that change the shared JojoConfig singleton or FamilyServer flags put them back in finally
 * blocks. The relay test steps the main looper in fixed slices of simulated time to count
 * reconnect attempts.
 */
package com.ralneza.jojo.family;

import static com.ralneza.jojo.family.FamilyTestSupport.appFamily;
import static com.ralneza.jojo.family.FamilyTestSupport.confirmDialog;
import static com.ralneza.jojo.family.FamilyTestSupport.dialogText;
import static com.ralneza.jojo.family.FamilyTestSupport.idleUntil;
import static com.ralneza.jojo.family.FamilyTestSupport.joined;
import static com.ralneza.jojo.family.FamilyTestSupport.newAccount;
import static com.ralneza.jojo.family.FamilyTestSupport.phoneSignIn;
import static com.ralneza.jojo.family.FamilyTestSupport.signIn;
import static com.ralneza.jojo.family.FamilyTestSupport.toyOnLan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.google.gson.JsonObject;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.message.mqtt.MqttMessageService;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.family.FamilyTestSupport.Phone;
import com.ralneza.jojo.family.helper.FamilyConnectHelper;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.ui.dialog.UserMedalGetDialog;
import com.ralneza.jojo.ui.fragment.FamilyMainActivity;
import com.ralneza.jojo.ui.fragment.FamilySettingNormalActivity;
import com.ralneza.jojo.ui.fragment.MainToyControlActivity;
import com.ralneza.stub.server.AccountServer.Account;
import com.ralneza.stub.server.Broker;
import com.ralneza.stub.server.FamilyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Events from outside: new chat messages on the main screen, the session taken elsewhere, MQTT system messages. */
@RunWith(RobolectricTestRunner.class)
public class FamilyEventsTest {

	/**
	 * Clears the accounts, sessions and connections the helpers set up so tests stay independent.
	 */
	@After
	public void leave() {
		FamilyTestSupport.leave();
	}


	/** The app in a family with the other phone connected; returns that phone. */
	private static Phone familyWithPhone() throws Exception {
		// Mum signs in on the app and creates the family; dad joins with her token approving him,
		// then the app's chat connection is awaited before the phone connects.
		Account me = newAccount("mum");
		signIn(me);
		String familyId = appFamily(me, "妈妈");
		Account dad = joined(familyId, me.token, "爸爸");
		FamilyTestSupport.connected();
		return new Phone(dad.token);
	}

	/**
	 * Each message gets a fresh random ack id; the caller does not wait for the ack.
	 */
	private static void say(Phone phone, String text) throws Exception {
		JsonObject data = new JsonObject();
		data.addProperty("text", text);
		phone.send("say", UUID.randomUUID().toString(), data);
	}

	/**
	 * The Robolectric shadow of this system service reports whether a vibration is running.
	 */
	private static Vibrator vibrator() {
		return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void newFamilyMessageRingsVibratesAndShowsTheUnreadCount() throws Exception {
		// Vibration is switched on first, since the singleton may hold a value set by another
		// test.
		JojoConfig.getInstance().setIsNotificationVibrate(true);
		try (Phone phone = familyWithPhone()) {
			MainToyControlActivity main = FamilyTestSupport.open(MainToyControlActivity.class);
			// The count is read before sending, so the badge check works from whatever unread
			// count was already stored.
			int unread = JojoConfig.getInstance().getUnreadMsgCount();
			say(phone, "晚饭好了");
			TextView badge = main.findViewById(R.id.tv_tab_toy_1);
			// The badge must be visible and show exactly one more than before, e.g. 4 if 3 were
			// unread.
			idleUntil("badge", 10000, () -> badge.isShown() && String.valueOf(unread + 1).contentEquals(badge.getText()));
			assertTrue(shadowOf(vibrator()).isVibrating());
		}
	}

	@Test
	public void chatNotificationSettingsTurnTheVibrationOff() throws Exception {
		JojoConfig.getInstance().setIsNotificationVibrate(true);
		// The settings screen opens with vibration on, so the checkbox must start checked.
		FamilySettingNormalActivity settings = FamilyTestSupport.open(FamilySettingNormalActivity.class);
		CheckBox vibrate = settings.findViewById(R.id.ck_vibrate);
		assertTrue(vibrate.isChecked());
		// One click unchecks the box and writes the new value straight to JojoConfig.
		vibrate.performClick();
		assertFalse(JojoConfig.getInstance().isNotificationVibrate());
		try (Phone phone = familyWithPhone()) {
			FamilyTestSupport.open(MainToyControlActivity.class);
			int unread = JojoConfig.getInstance().getUnreadMsgCount();
			say(phone, "听到了吗");
			// Waiting on the unread count proves the message was handled before vibration is
			// checked.
			idleUntil("message counted", 10000, () -> JojoConfig.getInstance().getUnreadMsgCount() == unread + 1);
			// Runs anything still posted to the main looper so a late vibration would be seen.
			ShadowLooper.idleMainLooper();
			assertFalse(shadowOf(vibrator()).isVibrating());
		} finally {
			// Restores vibration for later tests even if an assertion failed.
			JojoConfig.getInstance().setIsNotificationVibrate(true);
		}
	}

	@Test
	public void loggedInElsewhereShowsTheReLoginDialogAndSignsInAgain() throws Exception {
		Account me = newAccount("me");
		signIn(me);
		// The app's token is kept so the second sign-in can be shown to produce a new one.
		String before = me.token;
		FamilyMainActivity screen = FamilyTestSupport.open(FamilyMainActivity.class);
		// Signing the same account in from a phone takes over its session on the server.
		phoneSignIn(me);
		// the session poll (every 5 s) hears 492
		idleUntil("re-login dialog", 10000, () -> "你的账号已在其他设备登录".equals(dialogText()));
		assertFalse(UserLoginHelper.getInstance().isLogined());
		// Confirming the dialog starts a new sign-in from the app.
		confirmDialog();
		// The new app token must equal the account's current token and differ from the one held
		// before.
		idleUntil("signed in again", 10000, () -> UserLoginHelper.getInstance().isLogined()
				&& me.token.equals(UserLoginHelper.getInstance().getUserToken()) && !me.token.equals(before));
		// The family screen stays open through the re-login.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void toyGoesOfflineAndOnlineAndAMedalIsAwardedOverMqtt() throws Exception {
		// The MQTT broker must run before sign-in, since the app connects to it after signing in.
		Broker.start();
		Account me = newAccount("me");
		signIn(me);
		idleUntil("mqtt", 10000, () -> MqttMessageService.getInstance().getConnectStatus() == MqttMessageService.CONNECTED);
		// toyOnLan returns the uuid of a toy that the device manager can then look up.
		String uuid = toyOnLan("JOJO");
		IDevice toy = JojoDeviceManager.getInstance().getJojoDeviceByUUID(uuid);
		FamilyTestSupport.open(FamilyMainActivity.class);
		Thread.sleep(300); // the subscriptions are made after the connect
		// An offline status must clear the toy's network flag and set its status to 2; the online
		// status below sets it back to 0.
		FamilyServer.toyStatus(uuid, false);
		idleUntil("offline", 5000, () -> !toy.isNetWorkOnline && toy.getToystatus() == 2);
		FamilyServer.toyStatus(uuid, true);
		idleUntil("online", 5000, () -> toy.isNetWorkOnline && toy.getToystatus() == 0);
		// A medal awarded to the account must open the medal dialog with its name.
		FamilyServer.awardMedal(me, Map.of("medal_id", "7", "medal_name", "Brave listener"));
		idleUntil("medal dialog", 5000, () -> ShadowDialog.getLatestDialog() instanceof UserMedalGetDialog);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_medal_name)).getText().toString().contains("Brave listener"));
	}

	@Test
	public void withoutTheRelayTheChatRetriesEveryTenSecondsInsteadOfSpinning() throws Exception {
		Account me = newAccount("me");
		signIn(me);
		appFamily(me, "爸爸");
		// With the relay down each connect attempt fails, and GATE_CALLS counts how often the app
		// asks the gate.
		FamilyServer.relayDown = true;
		try {
			// Baseline count, read before the connection is restarted.
			long calls = FamilyServer.GATE_CALLS.get();
			// Stopping then starting forces a fresh connect that hits the failing relay.
			FamilyConnectHelper.getInstance().stopFamilyConnect();
			FamilyConnectHelper.getInstance().startFamilyConnect();
			idleUntil("gate tried", 5000, () -> FamilyServer.GATE_CALLS.get() > calls);
			// Five 100 ms steps, 0.5 s of simulated time, let the first failure settle before the
			// count is taken.
			for (int i = 0; i < 5; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(25);
			}
			long first = FamilyServer.GATE_CALLS.get();
			// a reconnect with no delay would go round several times a second here
			for (int i = 0; i < 40; i++) {
				// Forty 200 ms steps advance 8 s of simulated time; the short sleeps let
				// background threads run between steps.
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				Thread.sleep(25);
			}
			// About 8.5 s of simulated time have passed since the first failure, so a 10 s delay
			// allows no new attempt yet.
			assertEquals("no try within the 10 s", first, FamilyServer.GATE_CALLS.get());
			// Three more seconds bring the total past 10 s, so the next attempt is due.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			idleUntil("tried again", 5000, () -> FamilyServer.GATE_CALLS.get() > first);
		} finally {
			// The relay flag is static on FamilyServer and is reset for later tests.
			FamilyServer.relayDown = false;
		}
	}
}
