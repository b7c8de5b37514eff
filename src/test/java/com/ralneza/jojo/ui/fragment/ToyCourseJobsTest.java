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
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.ToyDeviceTest;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.CourseCatalogForDatial;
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
import org.robolectric.shadows.ShadowToast;

/** Courses on the toy: toy-screens J20, play-course J8, J9, J11, against the content and toy stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ToyCourseJobsTest {

	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	@Before
	public void phoneOnWifi() throws Exception {
		new ToyDeviceTest().phoneOnWifi();
	}

	/** A signed-in user's WiFi toy with course support (firmware above 1.1.11031), bound to the user, who owns the free catalog 1. */
	static WiFiJojoDevice ownersToy(String name) {
		ToyScreensTest.signIn();
		WiFiJojoDevice toy = (WiFiJojoDevice) found(true, uuid(), name);
		ToyServer.get(ToyServer.ap(), true).state.put("firmware", "1.1.11040");
		toy.device_base_info.setFirmware("1.1.11040");
		ToyScreensTest.V3FMBind.bind(toy.device_base_info.getUuid());
		String code = "C" + uuid();
		ContentServer.addExchangeCode(code, 1);
		ToyContentJobsTest.<Object>call(l -> V3FMHelper.getInstance().setExchangeCourseCatalog(code, l, ToyCourseJobsTest.class));
		return toy;
	}

	/** J20: the owned catalog is set on the toy from its settings; the course list then pushes a course to the toy. */
	@Test
	public void aCatalogIsSetOnTheToyAndACourseIsPushed() {
		WiFiJojoDevice toy = ownersToy("Wren");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		View settings = ToyScreensTest.shown(ToyScreensTest.settingsOf(toy)).getView();
		ToySetCourseActicity set = ToyContentJobsTest.open(settings, R.id.view_course);
		ListView catalogs = ToyContentJobsTest.findList(set.getWindow().getDecorView());
		waitFor(() -> catalogs.getAdapter() != null && catalogs.getAdapter().getCount() == 2); // the tips header and catalog 1
		catalogs.performItemClick(catalogs.getAdapter().getView(1, null, catalogs), 1, 1);
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(set.isFinishing());
		waitFor(() -> "course".equals(stand.get("channel")));

		CourseCatalogForDatial[] got = new CourseCatalogForDatial[1];
		toy.getCurrentCourseCatalog(new V3FMHelper.IBaseListener<CourseCatalogForDatial>() {
			public void onSuccess(com.ralneza.jojo.family.model.BaseResult<CourseCatalogForDatial> r) {
				got[0] = r.getData();
			}

			public void onFailure(int errorCode) {
			}
		});
		waitFor(() -> got[0] != null);
		assertEquals("Magic Words", got[0].getCourseCatalog().getTitle());
		ToyCourseDetailListActivity detail = ToyContentJobsTest.open(settings, R.id.view_course);
		ListView courses = detail.findViewById(R.id.listview_course_detail);
		waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 3);
		courses.performItemClick(courses.getAdapter().getView(2, null, courses), 2, 2);
		waitFor(() -> "1".equals(stand.get("index")) && "4".equals(stand.get("channelType")));
	}
}
