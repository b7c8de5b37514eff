/*
 * Robolectric tests of the app's start and main screen against stub cloud, account, ad and
 * app-update servers. Each test builds activities directly and reads the activity and service
 * intents they start from the shadow application. Asynchronous work is awaited with waitFor, or by
 * advancing the main looper by a fixed time. JojoConfig, the static DAOs and singleton helpers are
 * shared across tests, so each test first sets the config it depends on.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.resource.helper.V3FMHelperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.device.helper.UPnpService;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.play.helper.IPlayLocalManager;
import com.ralneza.jojo.play.helper.PlayLocalManagerImp;
import com.ralneza.jojo.play.helper.XMLYPlayer;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.dialog.UpdateDialog;
import com.ralneza.stub.server.AccountServer;
import com.ralneza.stub.server.AdServer;
import com.ralneza.stub.server.AppUpdateServer;
import com.ralneza.stub.server.CloudServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The start: from the launcher through the splash to the main screen, its five tabs, and what the main screen
 *  does on its own: the update check, the new-course badge, the pop-up ad check, the play button and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainToyControlActivityTest {

	/**
	 * The cloud stub is started once for the whole class, and every test's screens talk to it.
	 */
	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	@After
	public void withdrawRelease() {
		// Publishing with a null version withdraws the release that the update test publishes, so
		// later main screens are not offered an update.
		AppUpdateServer.publish("com.example.app", null, null, false);
	}

	/**
	 * Robolectric removes each started intent as it is returned; the call yields null once none is
	 * left.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}


	/** The main screen as a returning user sees it: no guide pages. */
	private static MainToyControlActivity returningUser() {
		JojoConfig.getInstance().setIsFirst(false);
		return Robolectric.buildActivity(MainToyControlActivity.class).setup().get();
	}

	@Test
	public void aSavedAccountSignsInAtStartAndDiscoveryStarts() {
		// A random login keeps repeated runs from colliding with accounts added earlier to the
		// account stub.
		String login = "start-" + UUID.randomUUID() + "@example.com";
		AccountServer.Account account = AccountServer.addAccount(login, "secret");
		JojoConfig.getInstance().setUserName(login);
		JojoConfig.getInstance().setPassword("secret");
		// The saved token is stale; the later check needs the server's new token, so sign-in must
		// really reach the server.
		JojoConfig.getInstance().setAuthToken("token-of-an-earlier-run");
		// a fresh start: nobody is signed in yet (an earlier test's sign-in stays in the shared helper)
		UserLoginHelper.getInstance().setLogined(false);

		Robolectric.buildActivity(AppLanucherImageActivity.class).setup();
		List<String> services = new ArrayList<>();
		// Drains every queued service intent until the shadow returns null, then looks for the
		// UPnP service among them.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			services.add(started.getComponent().getClassName());
		assertTrue(services.toString(), services.contains(UPnpService.class.getName()));
		waitFor(() -> UserLoginHelper.getInstance().isLogined());
		assertEquals(account.token, UserLoginHelper.getInstance().getUserToken());
		// Three seconds of looper time let the splash screen start the main screen.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(MainToyControlActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void theBannerOffersTheLastPlayedListAndThePlayButtonPlaysIt() {
		Story story = fetch(101);
		DB_Story row = story.toDBStory();
		// Story 101 is stored as last played and still playing, so the main screen's banner can
		// find it in the DAO.
		row.setIsLastPlay(true);
		row.setIsPlaying(true);
		row.setDate_lastplay(new Date());
		JojoApplication.mStoryDao.insertOrReplace(row);
		// The list type starts at 0 here; the last assertion requires it to be -1 once the play
		// button has been used.
		JojoConfig.getInstance().setLastPlayListType(0);

		MainToyControlActivity activity = returningUser();
		TextView banner = activity.findViewById(R.id.tv_history_story);
		assertTrue(banner.isShown());
		// The banner text is built from story 101's title as served by the cloud stub.
		assertEquals("继续播放：The Moon Rabbit", banner.getText().toString());
		activity.findViewById(R.id.v3_btn_jojo).performClick();
		assertEquals(PlayActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(101L, PlayLocalManagerImp.getInstance().getPlayList().get(0).getId());
		assertEquals(-1, JojoConfig.getInstance().getLastPlayListType());
	}

	@Test
	public void thePlayButtonKeepsFollowingThePlayerAfterAnotherScreenAndAcrossPlayers() {
		JojoConfig.getInstance().setIsFirst(false);
		JojoConfig.getInstance().setLastPlayListType(-1);
		ActivityController<MainToyControlActivity> screen = Robolectric.buildActivity(MainToyControlActivity.class).setup();
		MainToyControlActivity main = screen.get();
		// Pausing and resuming must leave the screen registered exactly once as a player listener,
		// not twice.
		screen.pause().resume();
		IPlayLocalManager local = JojoApplication.getInstance().getPlayManager();
		assertEquals(1, Collections.frequency(local.getPlayLocalListener(), main));

		// Switching the current player moves the screen's listener from the local player to the
		// XMLY player.
		JojoApplication.getInstance().setCurrentPlayManager(XMLYPlayer.getInstance());
		assertEquals(1, Collections.frequency(XMLYPlayer.getInstance().getPlayLocalListener(), main));
		assertEquals(0, Collections.frequency(local.getPlayLocalListener(), main));
		JojoApplication.getInstance().setCurrentPlayManager(local);
		// Pausing removes the listener from the current player.
		screen.pause();
		assertEquals(0, Collections.frequency(local.getPlayLocalListener(), main));
	}

	@Test
	public void aNewerReleaseIsOfferedAndDownloadedToTheDeviceStore() throws Exception {
		AppUpdateServer.publish("com.example.app", "1.0.1", "Bigger stories", false);
		// The downloaded APK is saved to external storage, so the storage state is set to mounted
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainToyControlActivity> screen = Robolectric.buildActivity(MainToyControlActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
		UpdateDialog offer = (UpdateDialog) ShadowDialog.getLatestDialog();
		TextView info = offer.findViewById(R.id.tv_update_info);
		assertTrue(info.getText().toString(), info.getText().toString().contains("<1.0.1>更新内容：\nBigger stories"));

		offer.findViewById(R.id.btn_update).performClick();
		// The test waits for the screen to finish before reading the install intent that the
		// download starts.
		waitFor(() -> screen.get().isFinishing());
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(Environment.getExternalStorageDirectory(), "jojotoy.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		byte[] zip = Files.readAllBytes(apk.toPath());
		// A ZIP file begins with the bytes "PK", so the first byte must be 'P'.
		assertEquals("an APK is a zip", 'P', zip[0]);
	}

	@Test
	public void aNewCourseShowsItsBadgeUntilItIsSeen() {
		// An empty seen-list makes every course that the server reports count as new, so the badge
		// shows.
		JojoConfig.getInstance().setNewCourseList("");
		MainToyControlActivity activity = returningUser();
		waitFor(() -> !MainToyControlActivity.list_new_course.isEmpty());
		assertTrue(activity.findViewById(R.id.tv_tab_course_1).isShown());

		// Saving the current new ids as seen means the next screen finds none new and hides the
		// badge.
		JojoConfig.getInstance().setNewCourseList(String.join(",", MainToyControlActivity.list_new_course));
		MainToyControlActivity again = returningUser();
		waitFor(() -> MainToyControlActivity.list_new_course.isEmpty());
		again.findViewById(R.id.view_tab_story).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(again.findViewById(R.id.tv_tab_course_1).isShown());
	}

	@Test
	public void theAdServiceHasNoAdSoNothingPopsUp() {
		// The request count is taken first, so only the request this screen sends, at index asked,
		// is examined.
		int asked = AdServer.asked().size();
		MainToyControlActivity activity = returningUser();
		ViewGroup content = activity.findViewById(android.R.id.content);
		waitFor(() -> AdServer.asked().size() > asked);
		assertEquals("com.brinovel.JoJoStory", AdServer.asked().get(asked).get("package_id"));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// A pop-up ad would add a second child to the content view.
		assertEquals("only the main screen's own layout", 1, content.getChildCount());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainToyControlActivity activity = returningUser();
		// The first back press only shows the toast. A second press, with no time advanced in
		// between, finishes the screen.
		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	private static Story fetch(long id) {
		// A one-element array lets the anonymous listener hand its result back to the waiting
		// method.
		BaseResult<?>[] reply = new BaseResult<?>[1];
		V3FMHelper.getInstance().getStoryInfo(id, new V3FMHelper.IBaseListener<Story>() {
			@Override
			public void onSuccess(BaseResult<Story> result) {
				reply[0] = result;
			}

			@Override
			public void onFailure(int errorCode) {
				// Any failure callback throws, so a failed fetch fails the test rather than
				// leaving it waiting.
				throw new AssertionError("failed with " + errorCode);
			}
		}, MainToyControlActivityTest.class);
		waitFor(() -> reply[0] != null);
		return (Story) reply[0].getData();
	}

	@Test
	public void launcherReachesTheMainScreenWithTheAppSetUp() {
		Robolectric.buildActivity(AppStartActivity.class).setup();
		Intent splash = nextStarted();
		assertEquals(AppLanucherImageActivity.class.getName(), splash.getComponent().getClassName());
		Robolectric.buildActivity(AppLanucherImageActivity.class, splash).setup();
		// Four seconds of looper time let the splash screen start the main screen.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Intent main = nextStarted();
		assertEquals(MainToyControlActivity.class.getName(), main.getComponent().getClassName());

		assertTrue(RuntimeEnvironment.getApplication() instanceof JojoApplication);
		assertNotNull(JojoApplication.mCollDao);
		assertNotNull(JojoApplication.getInstance().getPlayManager());
		MainToyControlActivity activity = Robolectric.buildActivity(MainToyControlActivity.class, main).setup().get();
		// All five tab buttons must be visible on the main screen.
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
			// Idling the looper lets the fragment transaction commit before the container is
			// inspected.
			ShadowLooper.idleMainLooper();
			Fragment shown = null;
			for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
				// Only visible fragments in the container count; finding a second one trips the
				// assertion.
				if (fragment.getId() == R.id.container && fragment.isVisible()) {
					assertEquals("only one tab shows", null, shown);
					shown = fragment;
				}
			}
			assertEquals(fragments[i], shown.getClass());
			assertTrue(shown.getView().isShown());
			// The selected tab's button is disabled while its fragment shows.
			assertTrue(!activity.findViewById(tabs[i]).isEnabled());
		}
	}
}
