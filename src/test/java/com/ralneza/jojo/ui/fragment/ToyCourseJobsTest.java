/*
 * Tests the course features of a WiFi toy. ownersToy prepares a signed-in user and a toy with
 * firmware 1.1.11040, set on both the ToyServer record and the app's device info. It binds the toy
 * to the user and makes the user own catalog 1 through an exchange code. Each test then drives a
 * course screen or the player and polls the toy record's state (channel, index, channelType,
 * status, courseMode) until it shows what the toy was told. pullToRefresh reaches
 * SwipeRefreshLayout's private listener by reflection, and the last test counts toasts while the
 * looper clock is moved on.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.device.ToyDeviceTest.found;
import static com.ralneza.jojo.device.ToyDeviceTest.uuid;
import static com.ralneza.jojo.device.ToyDeviceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.ToyDeviceTest;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.CourseCatalogForDatial;
import com.ralneza.jojo.resource.model.UserCourseCatalogList;
import com.ralneza.jojo.ui.dialog.CourseBoundSuccessDialog;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.stub.server.CloudServer;
import com.ralneza.stub.server.ContentServer;
import com.ralneza.stub.server.ToyServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Courses on the toy, against the content and toy stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ToyCourseJobsTest {

	/**
	 * Runs once for the whole class, before any test's setup.
	 */
	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	/**
	 * Runs before every test, so each one starts from the phone state that ToyDeviceTest sets up.
	 */
	@Before
	public void phoneOnWifi() throws Exception {
		new ToyDeviceTest().phoneOnWifi();
	}

	/** A signed-in user's WiFi toy with course support (firmware above 1.1.11031), bound to the user, who owns the free catalog 1. */
	static WiFiJojoDevice ownersToy(String name) {
		ToyScreensTest.signIn();
		WiFiJojoDevice toy = (WiFiJojoDevice) found(true, uuid(), name);
		// The firmware is set on both the toy record and the app's copy, so both sides report the
		// same version.
		ToyServer.get(ToyServer.ap(), true).state.put("firmware", "1.1.11040");
		toy.device_base_info.setFirmware("1.1.11040");
		// Binding ties the toy to the signed-in user on the content side.
		ToyScreensTest.V3FMBind.bind(toy.device_base_info.getUuid());
		String code = "C" + uuid();
		// A code built from uuid() is registered to catalog 1, and redeeming it makes the user own
		// that catalog; a refusal fails the test through call.
		ContentServer.addExchangeCode(code, 1);
		ToyContentJobsTest.<Object>call(l -> V3FMHelper.getInstance().setExchangeCourseCatalog(code, l, ToyCourseJobsTest.class));
		return toy;
	}

	/** The user pulls the list down: the layout's refresh listener runs (support library, no Robolectric shadow). */
	static void pullToRefresh(View layout) {
		try {
			// The field is looked up by its private name; if the library has no such field, the
			// NoSuchFieldException becomes a test failure.
			java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
			f.setAccessible(true);
			((android.support.v4.widget.SwipeRefreshLayout) layout).setRefreshing(true);
			((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			// Any reflection failure fails the test instead of passing silently.
			throw new AssertionError(e);
		}
	}

	/** The owned catalog is set on the toy from its settings; the course list then pushes a course to the toy. */
	@Test
	public void aCatalogIsSetOnTheToyAndACourseIsPushed() {
		WiFiJojoDevice toy = ownersToy("Wren");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		View settings = ToyScreensTest.shown(ToyScreensTest.settingsOf(toy)).getView();
		ToySetCourseActicity set = ToyContentJobsTest.open(settings, R.id.view_course);
		// Polls until the screen's first ListView exists and shows both rows.
		waitFor(() -> {
			ListView l = ToyContentJobsTest.findList(set.getWindow().getDecorView());
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 2; // the tips header and catalog 1
		});
		ListView catalogs = ToyContentJobsTest.findList(set.getWindow().getDecorView());
		// A pull reloads the catalogs; the list must still hold 2 rows afterwards, so the reload
		// replaces rows rather than adding to them.
		pullToRefresh(set.findViewById(R.id.swipeview));
		// Refreshing has ended and the layout is enabled again once the reload is done.
		waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) set.findViewById(R.id.swipeview)).isRefreshing()
				&& ((android.support.v4.widget.SwipeRefreshLayout) set.findViewById(R.id.swipeview)).isEnabled());
		assertEquals(2, catalogs.getAdapter().getCount()); // a reload lists the catalog once
		// Row 1 is catalog 1, below the tips header.
		catalogs.performItemClick(catalogs.getAdapter().getView(1, null, catalogs), 1, 1);
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		// The screen closes itself on success.
		assertTrue(set.isFinishing());
		waitFor(() -> "course".equals(stand.get("channel")));

		CourseCatalogForDatial[] got = new CourseCatalogForDatial[1];
		// Reads back the toy's current catalog through the app's own call; a failure is ignored,
		// so the wait below ends the test.
		toy.getCurrentCourseCatalog(new V3FMHelper.IBaseListener<CourseCatalogForDatial>() {
			public void onSuccess(com.ralneza.jojo.family.model.BaseResult<CourseCatalogForDatial> r) {
				got[0] = r.getData();
			}

			public void onFailure(int errorCode) {
			}
		});
		waitFor(() -> got[0] != null);
		assertEquals("Magic Words", got[0].getCourseCatalog().getTitle());
		// With a catalog set, the same course row opens the detail list instead.
		ToyCourseDetailListActivity detail = ToyContentJobsTest.open(settings, R.id.view_course);
		ListView courses = detail.findViewById(R.id.listview_course_detail);
		waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 3);
		// Pushing the course at list position 2 leaves the toy with index 1 and channelType 4.
		courses.performItemClick(courses.getAdapter().getView(2, null, courses), 2, 2);
		waitFor(() -> "1".equals(stand.get("index")) && "4".equals(stand.get("channelType")));
	}

	/** The owned catalog's page, as the user's course list opens it. */
	static CourseBaseActivity ownedCatalogPage() {
		// An array lets the anonymous listener hand the list out, since a captured local must be
		// effectively final.
		UserCourseCatalogList[] mine = new UserCourseCatalogList[1];
		V3FMHelper.getInstance().getUserCourseCatalogList(new V3FMHelper.IBaseListener<UserCourseCatalogList>() {
			public void onSuccess(com.ralneza.jojo.family.model.BaseResult<UserCourseCatalogList> r) {
				mine[0] = r.getData();
			}

			public void onFailure(int errorCode) {
				throw new AssertionError("catalogs " + errorCode);
			}
		}, ToyCourseJobsTest.class);
		waitFor(() -> mine[0] != null);
		// The first catalog the user owns goes in as the CourseCatalog extra; ownersToy must have
		// run, or get(0) fails on an empty list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseBaseActivity.class)
				.putExtra("CourseCatalog", mine[0].getCourseCatalogList().get(0));
		return Robolectric.buildActivity(CourseBaseActivity.class, intent).setup().get();
	}

	/** The owned catalog is bound to the toy picked; a course tapped then plays on that toy. */
	@Test
	public void anOwnedCatalogIsBoundToTheToyAndACourseIsPlayedThere() {
		WiFiJojoDevice toy = ownersToy("Xerus");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		CourseBaseActivity page = ownedCatalogPage();
		ListView courses = page.findViewById(R.id.listview_course_detail);
		// Waits for the course rows to load before using the page's buttons.
		waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() >= 3);
		// The button opens a dialog listing the user's toys; tapping one binds the catalog to it.
		page.findViewById(R.id.btn_bound_toy).performClick();
		ListView toys = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		ToyScreensTest.tapRowOf(toys, toy);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CourseBoundSuccessDialog);
		waitFor(() -> "course".equals(stand.get("channel")));
		// view_has_device becomes visible once the page knows a toy holds the catalog.
		waitFor(() -> page.findViewById(R.id.view_has_device).getVisibility() == View.VISIBLE);

		// Position headers+1 is the second row after the headers: with one header view, it is
		// position 2.
		int course = courses.getHeaderViewsCount() + 1;
		courses.performItemClick(courses.getAdapter().getView(course, null, courses), course, course);
		waitFor(() -> "1".equals(stand.get("index")) && "4".equals(stand.get("channelType")));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof FamilySettingDialog); // 推送成功
		// Playing a course there makes this toy the selected device.
		assertEquals(toy, JojoDeviceManager.getInstance().getCurrentSelectDevice());
	}

	/** The fragment the player shows in its container. */
	static android.support.v4.app.Fragment shown(PlayActivity player) {
		return player.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** With the toy on its course channel, the player's toy side shows the course and its controls reach the toy. */
	@Test
	public void theToyCoursePlayerShowsTheCourseAndControlsTheToy() {
		WiFiJojoDevice toy = ownersToy("Yak");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		// Makes course 1 current for this toy, as the content side records it.
		ToyContentJobsTest.<Object>call(l -> V3FMHelper.getInstance().setCurrentCourse(1, toy.device_base_info.getUuid(), l,
				ToyCourseJobsTest.class));
		toy.notifySetChannel("course", true, 0);
		waitFor(() -> "4".equals(stand.get("channelType")));
		stand.state.put("collID", "1001"); // the course the toy plays, as it reports it
		// The toy is selected before the player is built, so the player starts with it.
		JojoDeviceManager.getInstance().setCurrentSelectDevice(toy);
		PlayActivity player = Robolectric.buildActivity(PlayActivity.class).setup().get();
		// The toy tab swaps the fragment in the player's container.
		player.findViewById(R.id.rb_toy).performClick();
		waitFor(() -> shown(player) instanceof PlayCourseFragment_Toy_new);
		View course = shown(player).getView();
		waitFor(() -> ToyScreensTest.texts(course).contains("Hello and Goodbye"));
		waitFor(() -> ToyScreensTest.texts(course).contains("正在学习课程"));
		// Pausing sets the toy's status to 2, and the screen then shows 已暂停.
		course.findViewById(R.id.btn_resum_pause).performClick();
		waitFor(() -> "2".equals(stand.get("status")));
		waitFor(() -> ToyScreensTest.texts(course).contains("已暂停"));
		course.findViewById(R.id.view_mode).performClick();
		// Only that a mode was sent is checked, not its value.
		waitFor(() -> stand.get("courseMode") != null);
	}

	/** The course list: a failed load says so once; the polls every 5 s that follow fail quietly. */
	@Test
	public void aFailingCourseListSaysSoOnce() {
		ToyScreensTest.signIn();
		WiFiJojoDevice toy = (WiFiJojoDevice) found(true, uuid(), "Zebu"); // no catalog set on it
		JojoDeviceManager.getInstance().setCurrentSelectDevice(toy);
		// The screen is kept as a controller so it can be stopped and destroyed at the end.
		org.robolectric.android.controller.ActivityController<ToyCourseDetailListActivity> screen = Robolectric
				.buildActivity(ToyCourseDetailListActivity.class).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("获取课程信息失败"));
		// Resetting clears the toast record, so only toasts shown after the first failure are
		// counted.
		ShadowToast.reset();
		// Moves the main looper clock 11 s forward, covering at least two 5 s poll intervals.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
		// Then idles the looper in 100 ms steps for 2 s of real time, so replies from other
		// threads are handled.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end)
			org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(0, ShadowToast.shownToastCount());
		// The app's task is marked as in front before stopping, since BaseActivity.onStop asks the
		// system about it.
		ToyAlarmJobsTest.foreground(screen.get());
		// Stops and destroys the screen within this test.
		screen.pause().stop().destroy();
	}
}
