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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.SmartJojoDevice;
import com.ralneza.jojo.device.ToyDeviceTest;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.ConfigNetworkHelper;
import com.ralneza.jojo.device.helper.UPnpService;
import com.ralneza.jojo.device.model.smartdevice.ApScanItem;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Adding a toy: quick connect, its timeout and failure screens. */
@RunWith(RobolectricTestRunner.class)
public class ToyAddJobsTest {

	private final List<ActivityController<?>> opened = new ArrayList<>();

	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	/** The phone is on the Wi-Fi "home", at the address the hosts file gives this run; the AP setup's helper
	 *  (an app-wide singleton) belongs to this test's application. */
	@Before
	public void phoneOnHomeWifi() throws Exception {
		phoneOn("home");
		Field helper = ConfigNetworkHelper.class.getDeclaredField("_instance");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	static void phoneOn(String ssid) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(cloudAddress()));
		shadowOf(info).setSSID(ssid);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		// the app reads it also through JojoApplication.getInstance(), which may be an earlier test's application
		for (Context app : new Context[] { RuntimeEnvironment.getApplication(), JojoApplication.getInstance() }) {
			if (app == null)
				continue;
			WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
			wm.setWifiEnabled(true);
			shadowOf(wm).setConnectionInfo(info);
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(wifi);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		}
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
		// the screen reads the Wi-Fi name again each second while it is unknown
		waitFor(() -> "home".equals(((TextView) input.findViewById(R.id.v2_tv_wifi_name)).getText().toString()));
		((EditText) input.findViewById(R.id.v2_et_wifi_password)).setText("secret99");
		input.findViewById(R.id.v2_btn_comm).performClick();
		next(EasyLink_toy_Activity.class).findViewById(R.id.v2_btn_comm).performClick();
		return next(EasyLink_Connecting_Activity.class);
	}

	/** Success: the toy takes the setup, is named on the success screen and bound to the account. */
	private void nameAndBind(String id, String suggested, String name) {
		EasyLink_Success_Activity success = next(EasyLink_Success_Activity.class);
		EditText nickname = success.findViewById(R.id.v2_et_nickname);
		waitFor(() -> suggested.equals(nickname.getText().toString()));
		nickname.setText(name);
		success.findViewById(R.id.v2_btn_comm).performClick();
		next(MainToyControlActivity.class);
		assertEquals(id, JojoDeviceManager.getInstance().getCurrentSelectDevice().device_base_info.getUuid());
	}

	/** With a WiFi toy (Cooee): it joins "home", reports to the cloud and to the phone; it is named and bound. */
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

	/** With a SmartJOJO (EasyLink): it joins "home" and UPnP finds it; it is named. */
	@Test
	public void quickConnectAddsASmartToyThatUPnPFinds() {
		signIn();
		String id = uuid();
		ToyServer.Toy toy = ToyServer.play(false, id, "Robin", ToyServer.ap());
		Robolectric.buildService(UPnpService.class).create();
		System.setProperty("jojo.toy.host", ToyServer.ap());
		connect(R.id.view_smartjojo);
		nameAndBind(id, "JOJO-" + id, "Robin Two");
		assertEquals("home", toy.get("essid"));
		waitFor(() -> "Robin Two".equals(toy.get("name")));
		assertTrue(JojoDeviceManager.getInstance().getCurrentSelectDevice() instanceof SmartJojoDevice);
	}

	/** Timeout: no toy answers; after 120 s a SmartJOJO's setup asks what the toy shows, and each answer explains. */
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

	/** The row of the toy's network list that names this network (as the toy reports it). */
	static int row(ListView list, String ssid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (ssid.equals(((ApScanItem) list.getAdapter().getItem(i)).getssid()))
				return i;
		return -1;
	}

	/** The phone on the toy's own access point; step 2 finds the toy there, step 3 lists the
	 *  networks it sees (hex names from firmware 3204); the password is sent, the toy joins "home" and is added. */
	@Test
	public void setupThroughTheToysOwnAccessPoint() throws Exception {
		String id = uuid();
		ToyServer.Toy toy = ToyServer.play(false, id, "JOJO-AP", ToyServer.ap());
		phoneOn("JOJO-" + id);
		ActivityController<EasyLink_NoLight_Activity> noLight = Robolectric.buildActivity(EasyLink_NoLight_Activity.class,
				new Intent().putExtra("model", "smartjojo")).setup();
		opened.add(noLight);
		noLight.get().findViewById(R.id.v2_btn_traditional).performClick();
		Button step2 = next(SettingJojoStep2_1Activity.class).findViewById(R.id.btn_step1_buttom);
		waitFor(() -> "下一步".equals(step2.getText().toString()));
		step2.performClick();
		ListView list = next(SettingJojoStep3_1Activity.class).findViewById(R.id.list_wifi_jojoscan);
		waitFor(() -> row(list, "686f6d65") >= 0);
		list.performItemClick(null, row(list, "686f6d65"), 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("secret99");
		ToyScreensTest.okOnDialog();
		SettingJojoStep3_status_NewActivity status = next(SettingJojoStep3_status_NewActivity.class);
		waitFor(() -> JojoDeviceManager.getInstance().getCurrentSelectDevice() != null
				&& id.equals(JojoDeviceManager.getInstance().getCurrentSelectDevice().device_base_info.getUuid()));
		assertEquals(List.of("686f6d65", "secret99"), List.of(toy.get("essid"), toy.get("wifipwd")));
		waitFor(() -> ToyScreensTest.texts(status.getWindow().getDecorView()).contains("成功"));
	}

	/** The observers: while the phone has no network one no-network observer waits; losing the network
	 *  again does not restart its 20 s wait, after which the setup reports the timeout. */
	@Test
	public void withNoNetworkTheSetupTimesOut20sAfterTheLoss() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		List<Integer> statuses = new ArrayList<>();
		ConfigNetworkHelper.getInstance().startChkToyConnect(this, new ConfigNetworkHelper.IChkToyConnectCallBack() {
			public void onSuccess(com.ralneza.jojo.device.IDevice device) {
			}

			public void onStatusChanged(int status) {
				statuses.add(status);
			}
		});
		assertEquals(List.of(ConfigNetworkHelper.con_status_waiting), statuses);
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		ConfigNetworkHelper.getInstance().stopChkToyConnect();
		assertEquals(List.of(ConfigNetworkHelper.con_status_waiting, ConfigNetworkHelper.con_status_timeout), statuses);
	}

	/** Step 3 opened without the toy's firmware (as step 2 may do) takes it for an old toy: plain names. */
	@Test
	public void stepThreeWithoutTheFirmwareListsTheToysNetworks() {
		ToyServer.play(false, uuid(), "JOJO-AP2", ToyServer.ap());
		ActivityController<SettingJojoStep3_1Activity> step3 = Robolectric.buildActivity(SettingJojoStep3_1Activity.class).setup();
		opened.add(step3);
		ListView list = step3.get().findViewById(R.id.list_wifi_jojoscan);
		waitFor(() -> row(list, "home") >= 0);
		assertTrue(ToyServer.get(ToyServer.ap(), false).heard.contains("wlanGetApList"));
	}
}
