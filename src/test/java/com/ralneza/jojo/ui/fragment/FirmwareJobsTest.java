package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.device.ToyDeviceTest.found;
import static com.ralneza.jojo.device.ToyDeviceTest.uuid;
import static com.ralneza.jojo.device.ToyDeviceTest.waitFor;
import static com.ralneza.jojo.ui.fragment.ToyScreensTest.okOnDialog;
import static com.ralneza.jojo.ui.fragment.ToyScreensTest.settingsOf;
import static com.ralneza.jojo.ui.fragment.ToyScreensTest.shown;
import static com.ralneza.jojo.ui.fragment.ToyScreensTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.SmartJojoDevice;
import com.ralneza.jojo.device.ToyDeviceTest;
import com.ralneza.jojo.device.helper.IUpdateListener;
import com.ralneza.jojo.ui.dialog.UpdateDialog;
import com.ralneza.stub.server.CloudServer;
import com.ralneza.stub.server.ToyServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** Firmware updates and the family quick check. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {

	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	@Before
	public void phoneOnWifi() throws Exception {
		new ToyDeviceTest().phoneOnWifi();
	}

	private static ToyUpdateInfoActivity updateScreen() {
		Intent next;
		do
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (!next.getComponent().getClassName().equals(ToyUpdateInfoActivity.class.getName()));
		return Robolectric.buildActivity(ToyUpdateInfoActivity.class, next).setup().get();
	}

	/** "开始升级", confirmed: the screen shows the update under way, then the success dialog. */
	private static void startAndFinish(ToyUpdateInfoActivity screen, String version) {
		Button button = screen.findViewById(R.id.v2_btn_update);
		waitFor(() -> "开始升级".equals(button.getText().toString()));
		button.performClick();
		okOnDialog();
		TextView foot = screen.findViewById(R.id.view_foot_version);
		waitFor(() -> ("正在升级至最新版本" + version).equals(foot.getText().toString()));
		waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("升级成功"));
	}

	/** On a WiFi toy: the main screen's prompt leads to the update
	 *  screen, which updates the toy to the end; then the progress is no longer asked for. */
	@Test
	public void theMainScreenPromptsAndAWiFiToyIsUpdated() {
		IDevice toy = found(true, uuid(), "Yak");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		stand.state.put("newFirmware", "1.1.60");
		JojoDeviceManager.getInstance().setCurrentSelectDevice(toy);
		waitFor(toy::hasUpdate);
		Robolectric.buildActivity(MainToyControlActivity.class).setup();
		UpdateDialog prompt = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof UpdateDialog && d.isShowing())
				prompt = (UpdateDialog) d;
		assertTrue(texts(prompt).contains("<1.1.60>"));
		prompt.findViewById(R.id.btn_update).performClick();
		startAndFinish(updateScreen(), "1.1.60");
		assertEquals("1.1.60", stand.get("firmware"));
		long polls = stand.heard.stream().filter(c -> c.startsWith("229 ")).count();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(polls, stand.heard.stream().filter(c -> c.startsWith("229 ")).count());
	}

	/** On a SmartJOJO: selecting it checks the cloud, which has a newer ROM; from
	 *  its settings the update downloads, writes the image and burns to the end. */
	@Test
	public void aSmartToyIsCheckedAndUpdatedFromItsSettings() {
		signIn();
		IDevice toy = found(false, uuid(), "Zebu");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		stand.state.put("newFirmware", "WiiMu.3.3350");
		shown(settingsOf(toy)).getView().findViewById(R.id.view_update).performClick();
		startAndFinish(updateScreen(), "3350");
		// The status polls go on while the write starts, and the image is written once.
		assertEquals(1, Collections.frequency(stand.heard, "getMvRemoteUpdateWriteImage"));
		assertEquals("WiiMu.3.3350", stand.get("firmware"));
		assertEquals("3350", toy.device_base_info.getFirmware());
	}

	/** Creating a family with a toy asks the SmartJOJO for its quick check. */
	@Test
	public void theFamilyQuickCheckReachesTheToy() {
		found(false, uuid(), "Auk");
		new SmartJojoDevice(RuntimeEnvironment.getApplication(), ToyServer.ap()).familyFastCheck(null);
		waitFor(() -> "familyFastCheck".equals(ToyServer.get(ToyServer.ap(), false).get("last")));
	}

	/** The update callbacks a toy gives, by name, in order. */
	static List<String> updates(IDevice toy) {
		List<String> heard = new CopyOnWriteArrayList<>();
		toy.setHasUpdateListener((IUpdateListener) Proxy.newProxyInstance(IUpdateListener.class.getClassLoader(),
				new Class<?>[] { IUpdateListener.class }, (proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class)
						return method.getName().equals("equals") ? proxy == args[0] : 0;
					heard.add(method.getName());
					return null;
				}));
		return heard;
	}

	/** The check rules: a SmartJOJO whose build equals the cloud's newest is up to date (only a greater one is
	 *  offered); a WiFi toy that found nothing newer is up to date too (the vendor's "no update", -4001). */
	@Test
	public void aToyWithTheNewestFirmwareHasNoUpdate() {
		IDevice smart = found(false, uuid(), "Bison");
		smart.device_base_info.setFirmware("WiiMu.3.3350");
		List<String> smartHeard = updates(smart);
		smart.getNewRom();
		waitFor(() -> smartHeard.contains("onNoUpdate"));
		IDevice wifi = found(true, uuid(), "Crane");
		List<String> wifiHeard = updates(wifi);
		wifi.getNewRom();
		waitFor(() -> wifiHeard.contains("onNoUpdate"));
		assertTrue(!smart.hasUpdate() && !wifi.hasUpdate());
	}

	/** An update step that fails (the SmartJOJO is gone when the update starts) is reported as a failure. */
	@Test
	public void anUpdateWhoseToyIsGoneFails() {
		IDevice toy = found(false, uuid(), "Dingo");
		List<String> heard = updates(toy);
		toy.getNewRom();
		waitFor(toy::hasUpdate);
		ToyServer.leave(ToyServer.ap(), false);
		toy.startUpdateRom();
		waitFor(() -> heard.contains("onUpdateFailure"));
		assertTrue(!heard.contains("onUpdating") && !toy.hasUpdate());
	}

	static String texts(Dialog d) {
		return d == null ? "" : ToyScreensTest.texts(d.getWindow().getDecorView());
	}
}
