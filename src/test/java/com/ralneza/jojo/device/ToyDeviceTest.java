package com.ralneza.jojo.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.base.WadBaseUrl;
import com.ralneza.jojo.device.helper.IDeviceMessageListener;
import com.ralneza.jojo.device.helper.IDeviceStatsuListener;
import com.ralneza.jojo.device.helper.UPnpService;
import com.ralneza.jojo.device.helper.onPlayStatusListener;
import com.ralneza.jojo.device.model.DevicePlayStatus;
import com.ralneza.jojo.device.model.smartdevice.StoryItem;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.ui.fragment.AppLanucherImageActivity;
import com.ralneza.stub.server.CloudServer;
import com.ralneza.stub.server.ToyServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Toy jobs against the toy stand-in, from the program's own start and classes. */
@RunWith(RobolectricTestRunner.class)
public class ToyDeviceTest {

	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	/** The phone is on the Wi-Fi: its own server (port 12345) is reached at the address the hosts file gives this run. */
	@Before
	public void phoneOnWifi() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(cloudAddress()));
		// the app reads it through its own application object, which may be an earlier test's
		for (Context app : new Context[] { RuntimeEnvironment.getApplication(), JojoApplication.getInstance() })
			if (app != null)
				shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	public static void waitFor(BooleanSupplier done) {
		long end = System.nanoTime() + 15_000_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	public static String uuid() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	/** What a device reports to its message listeners: callback name -> its arguments (the latest call). */
	static final class Heard {
		final Map<String, Object[]> calls = new ConcurrentHashMap<>();
		final IDeviceMessageListener listener = (IDeviceMessageListener) Proxy.newProxyInstance(
				IDeviceMessageListener.class.getClassLoader(), new Class<?>[] { IDeviceMessageListener.class },
				(proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class)
						return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
					calls.put(method.getName(), args == null ? new Object[0] : args);
					return null;
				});

		Heard(IDevice device) {
			device.addDeviceMessageListener(listener);
		}

		/** Waits for the callback and gives its arguments. */
		Object[] of(String callback) {
			waitFor(() -> calls.containsKey(callback));
			return calls.remove(callback);
		}

		int code(String callback) {
			return (Integer) of(callback)[0];
		}
	}

	/** A toy of this kind at the toy address, found by its status reply as the start finds it. */
	public static IDevice found(boolean wifi, String id, String name) {
		return found(wifi, id, name, ToyServer.ap());
	}

	public static String cloudAddress() {
		try {
			return InetAddress.getByName("cloud.example").getHostAddress();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	public static IDevice found(boolean wifi, String id, String name, String ip) {
		ToyServer.play(wifi, id, name, ip);
		IDevice d = wifi ? new WiFiJojoDevice(RuntimeEnvironment.getApplication(), ip)
				: new SmartJojoDevice(RuntimeEnvironment.getApplication(), ip);
		Heard heard = new Heard(d);
		d.getDeviceStatus();
		assertEquals(200, heard.code("onDeviceStatus"));
		if (!wifi)
			heard.of("onGetNickName");
		d.removeDeviceMessageListener(heard.listener);
		d.isOnLine = true;
		JojoDeviceManager.getInstance().addDeviceItem(d);
		return d;
	}

	public static List<Story> stories(long... ids) {
		List<Story> list = new java.util.ArrayList<>();
		for (long id : ids) {
			Story[] got = new Story[1];
			V3FMHelper.getInstance().getStoryInfo(id, new V3FMHelper.IBaseListener<Story>() {
				@Override
				public void onSuccess(com.ralneza.jojo.family.model.BaseResult<Story> result) {
					got[0] = result.getData();
				}

				@Override
				public void onFailure(int errorCode) {
					throw new AssertionError("story " + id + ": " + errorCode);
				}
			}, ToyDeviceTest.class);
			waitFor(() -> got[0] != null);
			list.add(got[0]);
		}
		return list;
	}

	/** The start's UPnP search reports a WiFi toy; its status reply adds it to the toy list. */
	@Test
	public void theStartFindsAToyThroughUPnP() {
		String id = uuid();
		ToyServer.play(true, id, "Fox", ToyServer.ap());
		System.setProperty("jojo.upnp.toys", id + "|Fox|SJ-TW1|" + ToyServer.ap());
		Robolectric.buildActivity(AppLanucherImageActivity.class).setup();
		Intent service;
		do
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!service.getComponent().getClassName().equals(UPnpService.class.getName()));
		Robolectric.buildService(UPnpService.class, service).create();
		waitFor(() -> JojoDeviceManager.getInstance().getJojoDeviceByUUID(id) != null);
		IDevice toy = JojoDeviceManager.getInstance().getJojoDeviceByUUID(id);
		assertTrue(toy instanceof WiFiJojoDevice);
		assertEquals("Fox", toy.device_base_info.getNickname());
	}

	/** The toy last selected is probed at the next start, by the address kept when it was selected. */
	@Test
	public void theNextStartProbesTheLastSelectedToy() {
		String id = uuid();
		// the toy at another address than the access point's (which the start probes anyway): this run's own
		IDevice toy = found(true, id, "Owl", cloudAddress());
		JojoDeviceManager.getInstance().setCurrentSelectDevice(toy);
		assertEquals("jojoos:" + cloudAddress(), JojoConfig.getInstance().getLatestIP());
		JojoDeviceManager.getInstance().removeDeviceItem(toy);
		JojoDeviceManager.getInstance().init(RuntimeEnvironment.getApplication());
		waitFor(() -> JojoDeviceManager.getInstance().getJojoDeviceByUUID(id) != null);
		assertTrue(JojoDeviceManager.getInstance().getJojoDeviceByUUID(id) instanceof WiFiJojoDevice);
	}

	/** A play list sent to the selected SmartJOJO is fetched by the toy; its status follows. */
	@Test
	public void aSelectedToyPlaysAListAndItsStateIsFollowed() {
		IDevice toy = found(false, uuid(), "Bear");
		DevicePlayStatus[] status = new DevicePlayStatus[1];
		JojoDeviceManager.getInstance().setCurrentSelectDevice(toy);
		toy.addCheckPlayStatusListener(new onPlayStatusListener() {
			@Override
			public void onPlayStatus(DevicePlayStatus s) {
				status[0] = s;
			}

			@Override
			public void onFailure(int errorCode) {
			}
		});
		Heard heard = new Heard(toy);
		List<Story> list = stories(101, 104);
		toy.setPlayList(list, 1);
		assertEquals(200, heard.code("onSetPlayList"));
		waitFor(() -> status[0] != null && list.get(1).getTitle().equals(status[0].getStoryName()));
		assertEquals(0, status[0].getPlayStatus());
		toy.pause();
		assertEquals(200, heard.code("onPause"));
		waitFor(() -> status[0].getPlayStatus() == 1);
	}

	/** The controls reach a WiFi toy (resume resumes), and its play list comes back. */
	@Test
	public void controlsReachTheToyAndItsListComesBack() {
		String id = uuid();
		IDevice toy = found(true, id, "Cat");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		Heard heard = new Heard(toy);
		toy.setPlayList(stories(101, 104, 105), 0);
		assertEquals(200, heard.code("onSetPlayList"));
		toy.pause();
		assertEquals(200, heard.code("onPause"));
		assertEquals("2", stand.get("status"));
		toy.resume();
		assertEquals(200, heard.code("onResume"));
		assertEquals("1", stand.get("status"));
		toy.next();
		assertEquals(200, heard.code("onNext"));
		toy.seekTo(42);
		assertEquals(200, heard.code("onSeekTo"));
		toy.volumeValue(70);
		assertEquals(200, heard.code("onVolumeValue"));
		assertEquals(List.of("1", "42", "70"), List.of(stand.get("index"), stand.get("pos"), stand.get("vol")));
		toy.getPlayList();
		Object[] got = heard.of("onGetPlayList");
		assertEquals(200, got[1]);
		assertEquals(3, ((List<?>) got[0]).size());
		assertEquals(stories(105).get(0).getTitle(), ((StoryItem) ((List<?>) got[0]).get(2)).getStoryName());
	}

	/** On a SmartJOJO: resume sends resume, not pause. */
	@Test
	public void smartToyResumeResumes() {
		IDevice toy = found(false, uuid(), "Duck");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		Heard heard = new Heard(toy);
		toy.pause();
		assertEquals(200, heard.code("onPause"));
		toy.resume();
		assertEquals(200, heard.code("onResume"));
		assertTrue(stand.heard.contains("setPlayerCmd:resume"));
		assertEquals("1", stand.get("status"));
	}

	/** The sleep timer is set on the toy and the time left counts down from its answer. */
	@Test
	public void theSleepTimerIsSetAndCounted() {
		IDevice toy = found(false, uuid(), "Frog");
		Heard heard = new Heard(toy);
		toy.setWorkTime(30);
		assertEquals(200, heard.code("onSetWorkTime"));
		Object[] left = heard.of("onGetWorkTimeLeft");
		assertEquals(200, left[0]);
		assertEquals(1800, left[1]);
	}

	/** Power mode, Wi-Fi shutdown, child lock, rename and power off on a SmartJOJO; the light on a WiFi toy. */
	@Test
	public void settingsAreKeptByTheToy() throws Exception {
		IDevice toy = found(false, uuid(), "Goat");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		Heard heard = new Heard(toy);
		toy.setPowerManage(1);
		assertEquals(200, heard.code("onSetPowerManage"));
		toy.getPowerManage();
		assertEquals("1", heard.of("onGetPowerManage")[1]);
		toy.setChildLock(1);
		assertEquals(200, heard.code("onSetChildLock"));
		toy.getChildLock();
		assertEquals("1", heard.of("onGetChildLock")[1]);
		toy.setNickName("小熊 Bo");
		assertEquals(200, heard.code("onSetNickName"));
		toy.getNickName();
		assertEquals("小熊 Bo", heard.of("onGetNickName")[1]);
		toy.setPowerWifiDown();
		assertEquals(200, heard.code("onSetPowerWifiDown"));
		toy.PowerOff();
		assertEquals(200, heard.code("onPowerOff"));
		assertEquals("PowerOff", stand.get("last"));

		WiFiJojoDevice wifi = (WiFiJojoDevice) found(true, uuid(), "Hen");
		Heard wifiHeard = new Heard(wifi);
		wifi.setLight(1);
		assertEquals(200, wifiHeard.code("onSetLight"));
		wifi.getLight();
		assertEquals("1", wifiHeard.of("onGetLight")[1]);
	}

	/** A removed toy leaves the account's list and is no longer the user's. */
	@Test
	public void aRemovedToyLeavesTheAccountsList() {
		IDevice toy = found(true, uuid(), "Ibis");
		JojoDeviceManager.getInstance().addUserDevice(toy, 1);
		assertTrue(JojoDeviceManager.getInstance().getUserDeviceList().containsKey(toy.device_base_info.getUuid()));
		JojoDeviceManager.getInstance().removeUserDevice(toy);
		assertTrue(!JojoDeviceManager.getInstance().getUserDeviceList().containsKey(toy.device_base_info.getUuid()));
		assertEquals(-1, toy.device_base_info.getFlag());
	}

	/** The transport rule: a WiFi toy off the LAN but online in the cloud, with firmware 1.1.041 or later, goes over MQTT. */
	@Test
	public void aWiFiToyOffTheLanGoesOverMqttFromFirmware11041() {
		WiFiJojoDevice toy = new WiFiJojoDevice(RuntimeEnvironment.getApplication(), ToyServer.ap());
		toy.device_base_info = new com.ralneza.jojo.device.model.DeviceBaseInfo();
		toy.device_base_info.setFirmware("1.1.041");
		toy.isNetWorkOnline = true;
		toy.isOnLine = false;
		assertTrue(toy.getController() instanceof com.ralneza.jojo.device.controller.WiFiJojoMqttController);
		toy.device_base_info.setFirmware("1.1.040");
		assertTrue(toy.getController() instanceof com.ralneza.jojo.device.controller.WiFiJojoController_);
		toy.device_base_info.setFirmware("1.1.041");
		toy.isOnLine = true;
		assertTrue(toy.getController() instanceof com.ralneza.jojo.device.controller.WiFiJojoController_);
	}

	/** Status parsing: a SmartJOJO's status becomes the toy's base info (sizes in bytes, the address from apcli0). */
	@Test
	public void aSmartToysStatusBecomesItsBaseInfo() {
		String id = uuid();
		IDevice toy = found(false, id, "Jay");
		assertEquals(id, toy.device_base_info.getUuid());
		assertEquals(ToyServer.ap(), toy.device_base_info.getIp());
		assertEquals(String.valueOf(1024 * 1024), toy.device_base_info.getFreesize());
		waitFor(() -> "Jay".equals(toy.device_base_info.getNickname()));
	}

	/** Failure counting: three failed requests in a row report the toy broken, six report it gone and offline. */
	@Test
	public void failuresInARowMakeAWiFiToyBrokenThenOffline() {
		WiFiJojoDevice toy = (WiFiJojoDevice) found(true, uuid(), "Kite");
		ToyServer.leave(ToyServer.ap(), true);
		int[] broken = new int[1], died = new int[1];
		toy.addIDeviceStatsuListener(new IDeviceStatsuListener() {
			public void onConnected() {
			}

			public void onReConnnected() {
			}

			public void onBroken() {
				broken[0]++;
			}

			public void onDie() {
				died[0]++;
			}
		});
		Heard heard = new Heard(toy);
		for (int i = 1; i <= 6; i++) {
			toy.getChildLock();
			heard.of("onGetChildLock");
			assertEquals(i >= 3 ? 1 : 0, broken[0]);
		}
		assertEquals(1, died[0]);
		assertTrue(!toy.isOnLine);
	}

	/** The same commands over MQTT: a WiFi toy off the LAN gets them on its topic from the signed-in app. */
	@Test
	public void aToyOffTheLanIsDrivenOverMqtt() {
		WiFiJojoDevice toy = (WiFiJojoDevice) found(true, uuid(), "Bison");
		com.ralneza.jojo.ui.fragment.ToyScreensTest.signIn();
		com.ralneza.jojo.app.message.mqtt.MqttMessageService mqtt = com.ralneza.jojo.app.message.mqtt.MqttMessageService.getInstance();
		waitFor(() -> mqtt.getConnectStatus() == com.ralneza.jojo.app.message.mqtt.MqttMessageService.CONNECTED);
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		toy.isNetWorkOnline = true;
		toy.isOnLine = false;
		Heard heard = new Heard(toy);
		toy.pause();
		assertEquals(200, heard.code("onPause"));
		waitFor(() -> "2".equals(stand.get("status")));
		toy.setChildLock(1);
		assertEquals(200, heard.code("onSetChildLock"));
		waitFor(() -> "1".equals(stand.get("lock")));
	}
}
