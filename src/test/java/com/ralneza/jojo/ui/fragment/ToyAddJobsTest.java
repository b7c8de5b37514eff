package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.device.ToyDeviceTest.cloudAddress;
import static com.ralneza.jojo.device.ToyDeviceTest.uuid;
import static com.ralneza.jojo.device.ToyDeviceTest.waitFor;
import static com.ralneza.jojo.ui.fragment.ToyScreensTest.shown;
import static com.ralneza.jojo.ui.fragment.ToyScreensTest.signIn;
import static com.ralneza.jojo.ui.fragment.ToyScreensTest.toyTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.SmartJojoDevice;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.UPnpService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** Adding a toy: quick connect (toy-screens J3), its timeout and failure screens. */
@RunWith(RobolectricTestRunner.class)
public class ToyAddJobsTest {

	private final List<ActivityController<?>> opened = new ArrayList<>();

	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	/** The phone is on the Wi-Fi "home", at the address the hosts file gives this run. */
	@Before
	public void phoneOnHomeWifi() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(cloudAddress()));
		shadowOf(info).setSSID("home");
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** The flow's screens are closed, so their timers and connectors stop. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened)
			c.pause().destroy();
		System.clearProperty("jojo.toy.host");
	}

	/** The screen the last one started (waiting for it), opened. */
	<T extends Activity> T next(Class<T> screen) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (i.getComponent().getClassName().equals(screen.getName()))
					found[0] = i;
			return found[0] != null;
		});
		ActivityController<T> c = Robolectric.buildActivity(screen, found[0]).setup();
		opened.add(c);
		return c.get();
	}

	/** From the toy tab's "add": the model chosen, the Wi-Fi password typed, the toy's button pressed. */
	private EasyLink_Connecting_Activity connect(int model) {
		MainToyControlActivity main = toyTab();
		waitFor(() -> shown(main) instanceof ToyListFragment);
		shown(main).getView().findViewById(R.id.view_add).performClick();
		next(EasyLinkSelectDeviceModeActivity.class).findViewById(model).performClick();
		EasyLink_Input_Activity input = next(EasyLink_Input_Activity.class);
		assertEquals("home", ((TextView) input.findViewById(R.id.v2_tv_wifi_name)).getText().toString());
		((EditText) input.findViewById(R.id.v2_et_wifi_password)).setText("secret99");
		input.findViewById(R.id.v2_btn_comm).performClick();
		next(EasyLink_toy_Activity.class).findViewById(R.id.v2_btn_comm).performClick();
		return next(EasyLink_Connecting_Activity.class);
	}

	/** J3 success: the toy takes the setup, is named on the success screen and bound to the account. */
	private void nameAndBind(String id, String suggested, String name) {
		EasyLink_Success_Activity success = next(EasyLink_Success_Activity.class);
		EditText nickname = success.findViewById(R.id.v2_et_nickname);
		waitFor(() -> suggested.equals(nickname.getText().toString()));
		nickname.setText(name);
		success.findViewById(R.id.v2_btn_comm).performClick();
		next(MainToyControlActivity.class);
		assertEquals(id, JojoDeviceManager.getInstance().getCurrentSelectDevice().device_base_info.getUuid());
	}

	/** J3 with a WiFi toy (Cooee): it joins "home", reports to the cloud and to the phone; it is named and bound. */
	@Test
	public void quickConnectAddsAWiFiToy() {
		signIn();
		String id = uuid();
		ToyServer.Toy toy = ToyServer.play(true, id, "Wren", ToyServer.ap());
		System.setProperty("jojo.toy.host", ToyServer.ap() + ":8080");
		connect(R.id.view_jojoosdevice);
		nameAndBind(id, "Wren", "Wren Two");
		assertEquals(List.of("home", "secret99"), List.of(toy.get("essid"), toy.get("wifipwd")));
		waitFor(() -> "Wren Two".equals(toy.get("name")));
		assertTrue(JojoDeviceManager.getInstance().getCurrentSelectDevice() instanceof WiFiJojoDevice);
		waitFor(() -> JojoDeviceManager.getInstance().getUserDeviceList().containsKey(id));
		assertEquals(1, JojoDeviceManager.getInstance().getUserDeviceList().get(id).getFlag());
	}

	/** J3 with a SmartJOJO (EasyLink): it joins "home" and UPnP finds it; it is named. */
	@Test
	public void quickConnectAddsASmartToyThatUPnPFinds() {
		signIn();
		String id = uuid();
		ToyServer.Toy toy = ToyServer.play(false, id, "Robin", ToyServer.ap());
		Robolectric.buildService(UPnpService.class).create();
		System.setProperty("jojo.toy.host", ToyServer.ap());
		connect(R.id.view_smartjojo);
		nameAndBind(id, "Robin", "Robin Two");
		assertEquals("home", toy.get("essid"));
		waitFor(() -> "Robin Two".equals(toy.get("name")));
		assertTrue(JojoDeviceManager.getInstance().getCurrentSelectDevice() instanceof SmartJojoDevice);
	}

	/** J3 timeout: no toy answers; after 120 s a SmartJOJO's setup asks what the toy shows, and each answer explains. */
	@Test
	public void aQuickConnectNoToyAnswersTimesOutToTheFailureScreens() throws Exception {
		signIn();
		ToyServer.leave(ToyServer.ap(), false);
		System.setProperty("jojo.toy.host", ToyServer.ap());
		EasyLink_Connecting_Activity connecting = connect(R.id.view_smartjojo);
		Field countdown = EasyLink_Connecting_Activity.class.getDeclaredField("countdown");
		countdown.setAccessible(true);
		countdown.setInt(connecting, 118);
		EasyLink_Failed_Activity failed = next(EasyLink_Failed_Activity.class);
		failed.findViewById(R.id.tv_toy_failed).performClick();
		EasyLink_Failed_detail_Activity detail = next(EasyLink_Failed_detail_Activity.class);
		assertTrue(((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString().startsWith("连接失败"));
		detail.findViewById(R.id.v2_btn_traditional).performClick();
		next(SettingJojoStep2_1Activity.class);
	}
}
