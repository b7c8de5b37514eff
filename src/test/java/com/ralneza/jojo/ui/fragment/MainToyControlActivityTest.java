package com.ralneza.jojo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.app.JojoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start: from the launcher through the splash to the main screen, and its five tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainToyControlActivityTest {

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void launcherReachesTheMainScreenWithTheAppSetUp() {
		Robolectric.buildActivity(AppStartActivity.class).setup();
		Intent splash = nextStarted();
		assertEquals(AppLanucherImageActivity.class.getName(), splash.getComponent().getClassName());
		Robolectric.buildActivity(AppLanucherImageActivity.class, splash).setup();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Intent main = nextStarted();
		assertEquals(MainToyControlActivity.class.getName(), main.getComponent().getClassName());

		assertTrue(RuntimeEnvironment.getApplication() instanceof JojoApplication);
		assertNotNull(JojoApplication.mCollDao);
		assertNotNull(JojoApplication.getInstance().getPlayManager());
		MainToyControlActivity activity = Robolectric.buildActivity(MainToyControlActivity.class, main).setup().get();
		for (int tab : new int[] { R.id.view_tab_story, R.id.view_tab_course, R.id.view_tab_album, R.id.view_tab_toy,
				R.id.view_tab_more }) {
			assertTrue(activity.findViewById(tab).isShown());
		}
	}

	@Test
	public void eachTabOpensItsFragment() {
		MainToyControlActivity activity = Robolectric.buildActivity(MainToyControlActivity.class).setup().get();
		// A first start shows two guide pages; each tap anywhere turns one over.
		activity.findViewById(R.id.view_tab_story).performClick();
		activity.findViewById(R.id.view_tab_story).performClick();
		int[] tabs = { R.id.view_tab_course, R.id.view_tab_album, R.id.view_tab_toy, R.id.view_tab_more, R.id.view_tab_story };
		Class<?>[] fragments = { MainCourseFragment.class, MainStoryOmnibusListFragment.class, ToyFragment.class,
				MainMoreFragment.class, MainStoryFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			ShadowLooper.idleMainLooper();
			Fragment shown = null;
			for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
				if (fragment.getId() == R.id.container && fragment.isVisible()) {
					assertEquals("only one tab shows", null, shown);
					shown = fragment;
				}
			}
			assertEquals(fragments[i], shown.getClass());
			assertTrue(shown.getView().isShown());
			assertTrue(!activity.findViewById(tabs[i]).isEnabled());
		}
	}
}
