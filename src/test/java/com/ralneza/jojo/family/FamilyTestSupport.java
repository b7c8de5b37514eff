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

import java.io.OutputStream;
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
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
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
		FamilyConnectHelper.getInstance().stopFamilyConnect();
		FamilyHelper.getInstance().setFamilyInfo(null);
		FamilyHelper.getInstance().setCurrentUserId(null);
		UserLoginHelper.getInstance().doLogin(a.login, PASSWORD, null, "test");
		idleUntil("sign-in", 10000, () -> UserLoginHelper.getInstance().isLogined() && !a.token.isEmpty()
				&& a.token.equals(UserLoginHelper.getInstance().getUserToken()));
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
		toy.isOnLine = true;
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
}
