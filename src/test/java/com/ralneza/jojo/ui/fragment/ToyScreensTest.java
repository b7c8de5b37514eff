package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.device.ToyDeviceTest.found;
import static com.ralneza.jojo.device.ToyDeviceTest.uuid;
import static com.ralneza.jojo.device.ToyDeviceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.ToyDeviceTest;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.stub.server.AccountServer;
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
import org.robolectric.shadows.ShadowLooper;

/** Toy screens, from the main screen's toy tab, against the toy stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToyScreensTest {

	private static String login;

	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	@Before
	public void phoneOnWifi() throws Exception {
		new ToyDeviceTest().phoneOnWifi();
	}


	/** A new user signs in through the app's own log-in; the account's toys are loaded after it. */
	public static void signIn() {
		login = "toy" + uuid() + "@example.com";
		AccountServer.addAccount(login, "secret1");
		boolean[] done = new boolean[1];
		UserLoginHelper.getInstance().doLogin(login, "secret1", new UserLoginHelper.IUserLoginCallBack() {
			@Override
			public void onSuccess(BaseResult<com.ralneza.jojo.family.model.LoginResult> result) {
				done[0] = true;
			}

			@Override
			public void onFaile(int errorcode, String message) {
				throw new AssertionError("log-in failed: " + errorcode);
			}
		}, ToyScreensTest.class);
		waitFor(() -> done[0]);
		waitFor(() -> JojoDeviceManager.getInstance().getUserDeviceList().isEmpty());
	}

	/** The screens a test opened; each is closed after the test, as the user leaves it. */
	static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPENED = new java.util.ArrayList<>();

	static <T extends android.app.Activity> T opened(org.robolectric.android.controller.ActivityController<T> screen) {
		OPENED.add(screen);
		return screen.get();
	}

	@After
	public void leaveScreens() {
		closeScreens();
	}

	static void closeScreens() {
		for (int i = OPENED.size() - 1; i >= 0; i--)
			OPENED.get(i).pause().destroy();
		OPENED.clear();
	}

	static MainToyControlActivity toyTab() {
		MainToyControlActivity activity = opened(Robolectric.buildActivity(MainToyControlActivity.class).setup());
		activity.findViewById(R.id.view_tab_story).performClick();
		activity.findViewById(R.id.view_tab_story).performClick();
		activity.findViewById(R.id.view_tab_toy).performClick();
		waitFor(() -> activity.findViewById(R.id.main_toy_container) != null);
		return activity;
	}

	static Fragment shown(MainToyControlActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof ToyFragment)
				for (Fragment child : f.getChildFragmentManager().getFragments())
					if (child.getId() == R.id.main_toy_container && child.isVisible())
						return child;
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f.getId() == R.id.main_toy_container && f.isVisible())
				return f;
		return null;
	}

	static void okOnDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_ok).performClick();
	}

	/** The toy tab lists a found toy; tapping it binds it and opens its settings; a sign-in after a log-out loads it. */
	@Test
	public void theToyTabListsAToyAndBindingOpensItsSettings() {
		signIn();
		String id = uuid();
		IDevice toy = found(true, id, "Lark");
		MainToyControlActivity activity = toyTab();
		waitFor(() -> shown(activity) instanceof ToyListFragment);
		ListView list = shown(activity).getView().findViewById(R.id.listView);
		tapRowOf(list, toy);
		waitFor(() -> shown(activity) instanceof ToySettingFragment_WiFi);
		assertEquals(toy, JojoDeviceManager.getInstance().getCurrentSelectDevice());

		UserLoginHelper.getInstance().logout(false, null, ToyScreensTest.class);
		waitFor(() -> JojoDeviceManager.getInstance().getUserDeviceList().isEmpty());
		UserLoginHelper.getInstance().doLogin(login, "secret1", null, ToyScreensTest.class);
		waitFor(() -> JojoDeviceManager.getInstance().getUserDeviceList().containsKey(id));
		assertEquals(1, JojoDeviceManager.getInstance().getUserDeviceList().get(id).getFlag());
		// the toy found on the network is the account's again, and its settings are shown
		waitFor(() -> toy.device_base_info.getFlag() == 1);
		waitFor(() -> shown(activity) instanceof ToySettingFragment_WiFi);
	}

	/** Recreated, as after a rotation, the toy tab holds one screen (the toy list or what replaced it). */
	@Test
	public void aRecreatedToyTabHoldsOneScreen() throws ReflectiveOperationException {
		new StoryJobsTest().noToySelected();
		MainToyControlActivity tab = toyTab();
		waitFor(() -> shown(tab) != null);
		topTask(tab.getComponentName());
		org.robolectric.android.controller.ActivityController<?> screen = OPENED.get(OPENED.size() - 1);
		screen.recreate();
		ShadowLooper.idleMainLooper();
		int shown = 0;
		for (Fragment f : ((MainToyControlActivity) screen.get()).getSupportFragmentManager().getFragments())
			if (f != null && f.getId() == R.id.main_toy_container)
				shown++;
		assertEquals(1, shown);
	}

	/** The task on top, as the system lists it to the app's onStop. */
	static void topTask(android.content.ComponentName top) {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
	}

	/** The account's toy list is fetched again every 15 s: a toy bound after the sign-in is the account's without another. */
	@Test
	public void aToyBoundAfterTheSignInIsTheAccountsAtTheNextRefresh() {
		signIn();
		IDevice toy = found(true, uuid(), "Wren");
		V3FMBind.bind(toy.device_base_info.getUuid());
		waitFor(() -> toy.device_base_info.getFlag() == 1);
	}

	/** Taps the row that shows this toy, as the user picks it from a toy list, and gives its position. */
	static int tapRowOf(ListView list, Object toy) {
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == toy)
				row = i;
		assertTrue(row >= 0);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return row;
	}

	/** A bound WiFi toy, selected, with its settings shown in the toy tab. */
	static MainToyControlActivity settingsOf(IDevice toy) {
		JojoDeviceManager.getInstance().addUserDevice(toy, 1);
		JojoDeviceManager.getInstance().setCurrentSelectDevice(toy);
		MainToyControlActivity activity = toyTab();
		waitFor(() -> shown(activity) instanceof ToySettingFragment);
		return activity;
	}

	/** The header shows the toy's name and state; renaming sends the trimmed name and shows it. */
	@Test
	public void theSettingsHeaderShowsTheToyAndRenames() {
		signIn();
		IDevice toy = found(true, uuid(), "Mole");
		MainToyControlActivity activity = settingsOf(toy);
		View view = shown(activity).getView();
		waitFor(() -> "Mole".equals(((TextView) view.findViewById(R.id.tv_name)).getText().toString()));
		assertEquals("在线", ((TextView) view.findViewById(R.id.tv_status)).getText().toString());
		view.findViewById(R.id.view_nickname).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("  Newt ");
		okOnDialog();
		waitFor(() -> "Newt".equals(ToyServer.get(ToyServer.ap(), true).get("name")));
		waitFor(() -> "Newt".equals(((TextView) view.findViewById(R.id.tv_name)).getText().toString().trim()));
	}

	/** The child lock is switched on the toy and the label follows, also after the next status poll. */
	@Test
	public void theChildLockIsSwitched() {
		signIn();
		IDevice toy = found(true, uuid(), "Orca");
		View view = shown(settingsOf(toy)).getView();
		TextView lock = view.findViewById(R.id.tv_lock);
		waitFor(() -> "关".equals(lock.getText().toString()));
		view.findViewById(R.id.view_lock).performClick();
		waitFor(() -> "1".equals(ToyServer.get(ToyServer.ap(), true).get("lock")));
		waitFor(() -> "开".equals(lock.getText().toString()));
		// the next status poll keeps it
		Object before = toy.device_base_info;
		waitFor(() -> toy.device_base_info != before);
		assertEquals("开", lock.getText().toString());
	}

	/** Power off asks first, then turns the toy off. */
	@Test
	public void powerOffTurnsTheToyOff() {
		signIn();
		IDevice toy = found(true, uuid(), "Puma");
		View view = shown(settingsOf(toy)).getView();
		view.findViewById(R.id.view_poweroff).performClick();
		okOnDialog();
		waitFor(() -> "202".equals(ToyServer.get(ToyServer.ap(), true).get("last")));
	}

	/** The details screen shows what the toy reported. */
	@Test
	public void theDetailsShowTheToysInfo() {
		signIn();
		String id = uuid();
		IDevice toy = found(true, id, "Quail");
		View view = shown(settingsOf(toy)).getView();
		view.findViewById(R.id.view_toyinfo).performClick();
		android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ToyDetailInfoActivity.class.getName(), next.getComponent().getClassName());
		ToyDetailInfoActivity details = opened(Robolectric.buildActivity(ToyDetailInfoActivity.class, next).setup());
		assertTrue(texts(details.getWindow().getDecorView()).contains(id));
	}

	/** The night light is switched on the toy. */
	@Test
	public void theNightLightIsSwitched() {
		signIn();
		IDevice toy = found(true, uuid(), "Raven");
		View view = shown(settingsOf(toy)).getView();
		TextView light = view.findViewById(R.id.tv_light);
		waitFor(() -> "关".equals(light.getText().toString()));
		view.findViewById(R.id.view_light).performClick();
		waitFor(() -> "1".equals(ToyServer.get(ToyServer.ap(), true).get("light")));
	}

	/** Removing a toy unbinds it on the server and takes it off the account's list. */
	@Test
	public void removingAToyUnbindsIt() {
		signIn();
		IDevice toy = found(true, uuid(), "Seal");
		String id = toy.device_base_info.getUuid();
		V3FMBind.bind(id);
		MainToyControlActivity activity = settingsOf(toy);
		shown(activity).getView().findViewById(R.id.view_delete).performClick();
		okOnDialog();
		waitFor(() -> !JojoDeviceManager.getInstance().getUserDeviceList().containsKey(id));
		UserLoginHelper.getInstance().doLogin(login, "secret1", null, this);
		waitFor(() -> JojoDeviceManager.getInstance().getUserDeviceList().isEmpty());
	}

	/** The app's own bind call, as the toy list makes it. */
	static final class V3FMBind {
		static void bind(String id) {
			boolean[] done = new boolean[1];
			com.ralneza.jojo.resource.helper.V3FMHelper.getInstance().setUserBind(id, "Seal", "SJ-TW1", "1.1.10100",
					new com.ralneza.jojo.resource.helper.V3FMHelper.IBaseListener<Object>() {
						public void onSuccess(BaseResult<Object> result) {
							done[0] = true;
						}

						public void onFailure(int errorCode) {
							throw new AssertionError("bind " + errorCode);
						}
					}, ToyScreensTest.class);
			waitFor(() -> done[0]);
		}
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Opens the screen a settings row starts. */
	static <T extends android.app.Activity> T open(View row, Class<T> screen) {
		row.performClick();
		android.content.Intent next;
		do
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (!next.getComponent().getClassName().equals(screen.getName()));
		return opened(Robolectric.buildActivity(screen, next).setup());
	}

	/** Power saving is switched on, then the toy's Wi-Fi shut, each after a confirmation. */
	@Test
	public void powerSavingAndWifiShutdownReachTheToy() {
		signIn();
		IDevice toy = found(false, uuid(), "Tern");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		View settings = shown(settingsOf(toy)).getView();
		ToyPowerMode_WiFiShut_SettingActivity screen = open(settings.findViewById(R.id.view_mode),
				ToyPowerMode_WiFiShut_SettingActivity.class);
		waitFor(() -> stand.heard.contains("getPowerManage"));
		ShadowLooper.idleMainLooper();
		screen.findViewById(R.id.ck_power).performClick();
		okOnDialog();
		waitFor(() -> "1".equals(stand.get("power")));
		screen.findViewById(R.id.ck_wifi).performClick();
		okOnDialog();
		waitFor(() -> screen.findViewById(R.id.view_local_mode).getVisibility() == View.VISIBLE);
		assertEquals("setPowerWifiDown", stand.get("last"));
	}

	/** The toy's hotspot gets a name and a password. */
	@Test
	public void theToyHotspotIsRenamed() {
		signIn();
		IDevice toy = found(false, uuid(), "Urchin");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		View settings = shown(settingsOf(toy)).getView();
		ToyWiFiAPSettingActivity screen = open(settings.findViewById(R.id.view_ap), ToyWiFiAPSettingActivity.class);
		assertEquals("JOJO-" + toy.device_base_info.getUuid(), ((EditText) screen.findViewById(R.id.et_ap_name)).getText().toString());
		((EditText) screen.findViewById(R.id.et_ap_name)).setText("Urchin_AP");
		((EditText) screen.findViewById(R.id.et_ap_pasword)).setText("secret123");
		screen.findViewById(R.id.right_button_finish).performClick();
		waitFor(() -> "Urchin_AP".equals(stand.get("ssid")));
		assertEquals("secret123", stand.get("appwd"));
	}
}
