package com.ralneza.jojo.family;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.SmartJojoDevice;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.family.helper.FamilyConnectHelper;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.stub.server.AccountServer;
import com.ralneza.stub.server.AccountServer.Account;
import com.ralneza.stub.server.CloudServer;

import org.robolectric.shadows.ShadowLooper;

import com.google.gson.stream.JsonReader;
import com.ralneza.jojo.ui.fragment.FamilyListFragment;
import com.ralneza.jojo.ui.fragment.FamilyMainActivity;
import com.ralneza.stub.server.FamilyServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** What the family tests share: accounts, the app's sign-in, a second phone's HTTP calls, a toy on the LAN. */
public final class FamilyTestSupport {
	public static final String PASSWORD = "secret1";

	private FamilyTestSupport() {
	}

	public static Account newAccount(String name) {
		CloudServer.start();
		return AccountServer.addAccount(name + "-" + UUID.randomUUID().toString().substring(0, 8) + "@family.example", PASSWORD);
	}

	/** Idles the main looper until the condition holds (or fails after the deadline). */
	public static void idleUntil(String what, long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what + " (chat " + FamilyConnectHelper.getInstance().getConnectStatus() + ", toast "
					+ org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Signs the app in as the account, as the log-in screen does, and waits for its family state. */
	public static void signIn(Account a) {
		// this phone's first use of the family circle
		com.ralneza.jojo.app.JojoConfig.getInstance().setIsFamilyCreated("false");
		com.ralneza.jojo.app.JojoConfig.getInstance().setIsFamilyJoined("false");
		FamilyConnectHelper.getInstance().stopFamilyConnect();
		FamilyHelper.getInstance().setFamilyInfo(null);
		FamilyHelper.getInstance().setCurrentUserId(null);
		UserLoginHelper.getInstance().doLogin(a.login, PASSWORD, null, "test");
		idleUntil("sign-in", 10000, () -> UserLoginHelper.getInstance().isLogined() && !a.token.isEmpty()
				&& a.token.equals(UserLoginHelper.getInstance().getUserToken()));
		// let the chat connection's first round (family info, unread) answer, so its late replies meet no later round
		idleUntil("chat round", 10000, () -> FamilyConnectHelper.getInstance().getConnectStatus() != FamilyConnectHelper.FamilyConnectStatus.Disconnected
				&& FamilyConnectHelper.getInstance().getConnectStatus() != FamilyConnectHelper.FamilyConnectStatus.GettingFamilyInfo);
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static final List<org.robolectric.android.controller.ActivityController<?>> OPENED = new ArrayList<>();

	/** Opens a screen as the app would start it; leave() closes it again. */
	public static <T extends android.app.Activity> T open(Class<T> screen, android.content.Intent intent) {
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		OPENED.add(c);
		return c.get();
	}

	public static <T extends android.app.Activity> T open(Class<T> screen) {
		return open(screen, null);
	}

	/** After a test: its screens close, and the app's chat connection, session poll and MQTT end, so no later test
	 *  meets them. */
	public static void leave() {
		FamilyConnectHelper.getInstance().stopFamilyConnect();
		FamilyHelper.getInstance().stopGetUserLoginStatus();
		com.ralneza.jojo.app.message.mqtt.MqttMessageService.getInstance().disConnect();
		UserLoginHelper.getInstance().setLogined(false);
		// replies still on their way land while the screens live
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		for (org.robolectric.android.controller.ActivityController<?> c : OPENED)
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// a screen that finished itself already
			}
		OPENED.clear();
		ShadowLooper.idleMainLooper();
	}

	/** Another phone: signs the account in over HTTP and returns its token. */
	public static String phoneSignIn(Account a) throws Exception {
		return call("/rest/auth/doLogin", "userType", "ralneza", "loginType", "email", "loginKey", a.login, "loginPassword",
				PASSWORD).getAsJsonObject("data").get("authToken").getAsString();
	}

	/** A form POST to cloud.example, as the other phone sends it; returns the envelope. */
	public static JsonObject call(String path, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://cloud.example" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** A toy found on the LAN (what UPnP discovery adds), with no family yet. */
	public static String toyOnLan(String name) {
		SmartJojoDevice toy = new SmartJojoDevice(JojoApplication.getInstance(), System.getProperty("jojo.toy.ap", "127.0.0.2"));
		toy.device_base_info = new DeviceBaseInfo();
		toy.device_base_info.setUuid("toy-" + UUID.randomUUID().toString().substring(0, 8));
		toy.device_base_info.setNickname(name);
		toy.device_base_info.setFlag(0);
		toy.isOnLine = true;
		JojoDeviceManager.getInstance().getJojoDeviceList().clear();
		JojoDeviceManager.getInstance().addDeviceItem(toy);
		return toy.device_base_info.getUuid();
	}

	/** The family screen shown in the activity's v2_main_container. */
	public static Fragment shown(FragmentActivity activity) {
		Fragment found = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f.isAdded() && f.getView() != null && f.getView().getParent() != null
					&& ((android.view.View) f.getView().getParent()).getId() == com.brinovel.JoJoStory.R.id.v2_main_container)
				found = f;
		return found;
	}

	/** The account's family, made on the server as the account's own call (the creating screen has its own test). */
	public static String familyOf(Account admin, String role) throws Exception {
		return call("/rest/family/newFamily", "authToken", admin.token, "jojoToyId", "toy-" + UUID.randomUUID(), "familyRole", role,
				"familyName", "Home", "jojotoyName", "JOJO").getAsJsonObject("data").get("familyId").getAsString();
	}

	/** The app's own account creates a family, as the create screen does through FamilyHelper. */
	public static String appFamily(Account me, String role) {
		FamilyHelper.getInstance().newFamily("toy-" + UUID.randomUUID(), role, "Home", "JOJO", null, "test");
		idleUntil("family", 5000, () -> FamilyServer.familyOf(me.id) != null);
		return FamilyServer.familyOf(me.id).id;
	}

	/** The app's account joins the family as the join screen does; the admin's phone approves; the chat connects. */
	public static void appJoins(Account me, String familyId, String adminToken, String role) throws Exception {
		FamilyHelper.getInstance().applyJoinFamily(familyId, role, "", null, "test");
		idleUntil("applied", 5000, () -> FamilyServer.applyOf(me.id) != null);
		call("/rest/family/dealWithApply", "authToken", adminToken, "applyId", FamilyServer.applyOf(me.id), "result", "agree");
		connected();
	}

	/** Waits for the chat connection; one that is stuck is started again, as BaseActivity.onStart would. */
	public static void connected() {
		try {
			idleUntil("chat connected", 12000, FamilyConnectHelper.getInstance()::isConnected);
		} catch (AssertionError stuck) {
			FamilyConnectHelper.getInstance().stopFamilyConnect();
			FamilyConnectHelper.getInstance().startFamilyConnect();
			idleUntil("chat connected", 12000, FamilyConnectHelper.getInstance()::isConnected);
		}
	}

	/** The text of the dialog on top. */
	public static String dialogText() {
		android.app.Dialog top = ShadowDialog.getLatestDialog();
		android.widget.TextView text = top == null ? null : top.findViewById(com.brinovel.JoJoStory.R.id.tx_dialog);
		return text == null ? null : String.valueOf(text.getText());
	}

	/** A second account on another phone that applies to the family; the admin's token approves it. */
	public static Account joined(String familyId, String adminToken, String role) throws Exception {
		Account other = newAccount(role);
		String token = phoneSignIn(other);
		call("/rest/family/applyJoinFamily", "userType", "ralneza", "authToken", token, "familyId", familyId, "familyRole", role,
				"applyContent", "");
		JsonObject dealt = call("/rest/family/dealWithApply", "authToken", adminToken, "applyId", FamilyServer.applyOf(other.id), "result",
				"agree");
		assertTrue("approval refused: " + dealt, dealt.get("status").getAsInt() == 200);
		return other;
	}

	public static FamilyMainActivity openChat() {
		FamilyMainActivity screen = open(FamilyMainActivity.class);
		idleUntil("chat", 8000, () -> shown(screen) instanceof FamilyListFragment);
		return screen;
	}

	private static final Map<String, byte[]> UPLOADS = new java.util.concurrent.ConcurrentHashMap<>();

	/** Keeps voice uploads (cloud.example/rest/upload/doUpload?fileType=voice) and serves them back, for as long as no
	 *  upload stand-in registered before it answers that path. */
	public static void voiceUploads() {
		CloudServer.start();
		CloudServer.register(c -> {
			if (c.path.equals("/rest/upload/doUpload") && "voice".equals(c.param("fileType"))) {
				String name = UUID.randomUUID() + ".amr";
				UPLOADS.put(name, c.body);
				return CloudServer.ok(Map.of("url", "http://cloud.example/test-voice/" + name, "voice_len",
						String.valueOf(c.param("voiceLength"))));
			}
			byte[] voice = c.path.startsWith("/test-voice/") ? UPLOADS.get(c.path.substring(12)) : null;
			return voice == null ? null : CloudServer.file("audio/amr", voice);
		}, "cloud.example");
	}

	/** The chat rows the screen lists, as the adapter holds them. */
	public static List<com.ralneza.jojo.family.model.ChatMsgDBEntity> rows(android.widget.ListView list) {
		List<com.ralneza.jojo.family.model.ChatMsgDBEntity> rows = new ArrayList<>();
		if (list != null && list.getAdapter() != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				rows.add((com.ralneza.jojo.family.model.ChatMsgDBEntity) list.getAdapter().getItem(i));
		return rows;
	}

	/** The row's view as the adapter draws it (with its click listeners). */
	public static android.view.View rowView(android.widget.ListView list, com.ralneza.jojo.family.model.ChatMsgDBEntity row) {
		int i = rows(list).indexOf(row);
		return list.getAdapter().getView(i, null, list);
	}

	/** Opens the family settings from the chat's title (again, if the chat screen was rebuilt meanwhile). */
	public static void openSettings(FamilyMainActivity screen) {
		idleUntil("settings", 8000, () -> {
			if (shown(screen) instanceof FamilyListFragment)
				shown(screen).getView().findViewById(com.brinovel.JoJoStory.R.id.right_button).performClick();
			return shown(screen) instanceof com.ralneza.jojo.ui.fragment.FamilySettingFragment
					&& screen.findViewById(com.brinovel.JoJoStory.R.id.gridview) != null
					&& ((android.widget.GridView) screen.findViewById(com.brinovel.JoJoStory.R.id.gridview)).getCount() > 1;
		});
	}

	/** The chat list the screen shows now. */
	public static android.widget.ListView chat(FamilyMainActivity screen) {
		return screen.findViewById(com.brinovel.JoJoStory.R.id.chatting_history_lv);
	}

	/** Presses the OK button of the dialog on top. */
	public static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(com.brinovel.JoJoStory.R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The other account's phone on the chat relay: gate, push server, Login; it keeps what it receives. */
	public static final class Phone implements Closeable {
		private final Socket push;
		private final OutputStream out;
		public final List<JsonObject> received = Collections.synchronizedList(new ArrayList<>());
		private final String token;

		public Phone(String token) throws IOException {
			this.token = token;
			String addr;
			try (Socket gate = new Socket("gate.message-service.example", 9001)) {
				gate.getOutputStream().write(("{\"action\":\"GetMessageServerIP\",\"client\":\"ralneza\",\"token\":\"" + token + "\"}")
						.getBytes(StandardCharsets.UTF_8));
				addr = JsonParser.parseReader(new JsonReader(new InputStreamReader(gate.getInputStream(), StandardCharsets.UTF_8)))
						.getAsJsonObject().get("data").getAsString();
			}
			push = new Socket(addr.split(":")[0], Integer.parseInt(addr.split(":")[1]));
			out = push.getOutputStream();
			Thread reader = new Thread(() -> {
				try {
					JsonReader in = new JsonReader(new InputStreamReader(push.getInputStream(), StandardCharsets.UTF_8));
					in.setLenient(true);
					while (true)
						received.add(JsonParser.parseReader(in).getAsJsonObject());
				} catch (Exception e) {
					// closed
				}
			});
			reader.setDaemon(true);
			reader.start();
			send("Login", null, null);
			await(o -> o.has("status"));
		}

		public synchronized void send(String action, String ack, JsonObject data) throws IOException {
			JsonObject o = new JsonObject();
			o.addProperty("action", action);
			o.addProperty("client", "ralneza");
			o.addProperty("token", token);
			if (ack != null)
				o.addProperty("ack", ack);
			if (data != null)
				o.add("data", data);
			out.write(o.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		public JsonObject await(Predicate<JsonObject> what) {
			long end = System.currentTimeMillis() + 8000;
			while (System.currentTimeMillis() < end) {
				synchronized (received) {
					for (JsonObject o : received)
						if (what.test(o))
							return o;
				}
				ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					break;
				}
			}
			throw new AssertionError("the other phone got no such message: " + received);
		}

		@Override
		public void close() throws IOException {
			push.close();
		}
	}
}
