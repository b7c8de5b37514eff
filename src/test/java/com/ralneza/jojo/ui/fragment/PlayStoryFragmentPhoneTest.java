/*
 * Drives the phone story player screen under Robolectric against stub cloud and account servers,
 * with the shadow media player treating every source as one minute of audio. Tests load the shared
 * play manager the way an album page does, open PlayActivity through the PlayerScreens rule, and
 * then click its controls. After each click they run the main looper and read the labels and the
 * manager's state. The play manager, the device list and the login are singletons shared across
 * tests, so setUp resets the manager, its mode and the toy list before each test.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.resource.helper.V3FMHelperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.LoginResult;
import com.ralneza.jojo.play.helper.IPlayLocalManager;
import com.ralneza.jojo.play.helper.PlayLocalManagerImp;
import com.ralneza.jojo.play.helper.PlayerScreens;
import com.ralneza.jojo.play.helper.XMLYPlayer;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.helper.V3FMHelperTest.Reply;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.StoryAndColl;
import com.ralneza.stub.server.AccountServer;
import com.ralneza.stub.server.CloudServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The phone story player (PlayActivity with PlayStoryFragment_Phone) driven as a listener would. */
@RunWith(RobolectricTestRunner.class)
public class PlayStoryFragmentPhoneTest {

	/**
	 * Every data source the media player was asked about, appended by the media-info provider set
	 * in setUp.
	 */
	private final List<String> played = new ArrayList<String>();
	/**
	 * The player screen under test; text, click and currentFragment all read it, so they work only
	 * after a test has set it.
	 */
	private PlayActivity activity;
	/** The screens this test opened; they close after it, so no screen of it listens to the players later. */
	@Rule
	public final PlayerScreens screens = new PlayerScreens();

	@Before
	public void setUp() {
		// Started before each test, since the album, story and favourite requests below go to it.
		CloudServer.start();
		// a phone with its storage card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// with the app's folder on it, as after its first start
		new File(Story.cacheDir).mkdirs();
		// the media player knows every source as a minute of audio, and notes what it was asked to play
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Returning 60000 ms with no preparation delay makes every story last one minute,
			// which the seek and timer checks rely on.
			played.add(source.toString());
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		// Each test starts on the local phone player in list order with no play device chosen,
		// whatever an earlier test switched to.
		JojoApplication.getInstance().setCurrentPlayManager(PlayLocalManagerImp.getInstance());
		JojoApplication.getInstance().getPlayManager().setPlayMode(IPlayLocalManager.PLAYMODE.LIST);
		JojoDeviceManager.getInstance().setLastSetPlayDevice(null);
		// no toy left in the list by earlier tests
		JojoDeviceManager.getInstance().getJojoDeviceList().clear();
	}

	@Test
	public void playsPausesStepsThroughModesAndJumpsInItsList() {
		openPlayerOnAlbum(21, 0);
		assertEquals("Little Fox Leaves Home", text(R.id.tv_title));
		assertEquals("正在播放", text(R.id.tv_play_status));

		// The button toggles: each press flips both the status label and the manager's isPlaying.
		click(R.id.view_pause_resume);
		assertEquals("已暂停", text(R.id.tv_play_status));
		assertFalse(manager().isPlaying());
		click(R.id.view_pause_resume);
		assertEquals("正在播放", text(R.id.tv_play_status));
		assertTrue(manager().isPlaying());

		click(R.id.view_next);
		assertEquals("Little Fox Crosses the River", text(R.id.tv_title));
		click(R.id.view_pre);
		assertEquals("Little Fox Leaves Home", text(R.id.tv_title));

		// From LIST, each press of the mode button moves one step: single loop, then shuffle, then
		// back to list.
		IPlayLocalManager.PLAYMODE[] cycle = { IPlayLocalManager.PLAYMODE.LOOG_SINGLE, IPlayLocalManager.PLAYMODE.SHUFFLE,
				IPlayLocalManager.PLAYMODE.LIST };
		for (IPlayLocalManager.PLAYMODE mode : cycle) {
			click(R.id.view_mode);
			assertEquals(mode, manager().getPlayMode());
		}

		click(R.id.view_playlist);
		// The playlist sheet lists album 21's two stories; picking position 1 switches both the
		// title and the manager's current index.
		AdapterView<?> list = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		assertEquals(2, list.getCount());
		clickItem(list, 1);
		assertEquals("Little Fox Crosses the River", text(R.id.tv_title));
		assertEquals(1, manager().getCurrentIndex());

		// seeking is in percent of the story: half of a minute
		SeekBar bar = (SeekBar) activity.findViewById(R.id.v2_seekbar_play);
		// setProgress alone does not seek; the listener's onStopTrackingTouch does, so the test
		// calls it as the end of a drag would.
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// 50 percent of 60 s puts playback at 00:30; one more second of looper time shows 00:31.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("00:31", text(R.id.v2_tv_story_current_time));
	}

	@Test
	public void favouriteDownloadBabyAlbumShareAndAlbumFromThePlayer() {
		// Signs in first, so the favourite is stored for an account and the favourites list can be
		// read back from the server.
		signIn();
		openPlayerOnAlbum(21, 0);
		Story story = manager().getCurrentPlayStory();

		click(R.id.chk_fav);
		// Story 104 is the one at index 0; the favourite shows up in the local story table once
		// the server call returns.
		waitFor(() -> JojoApplication.mStoryDao.load(104L) != null && JojoApplication.mStoryDao.load(104L).getIsFavorited());
		Reply<StoryAndColl> favourites = new Reply<StoryAndColl>();
		V3FMHelper.getInstance().userKeepGetList(favourites, this);
		assertEquals(104L, favourites.data().getStory().get(0).getId());

		// playing from the network caches the story; the download then finds it there
		waitFor(() -> story.isStoryCacheExist() != null);
		// More-sheet item 1 downloads; the stored story must then be marked downloaded and its
		// cached file must not be empty.
		moreItem(1);
		waitFor(() -> Boolean.TRUE.equals(JojoApplication.mStoryDao.load(104L).getIsDownloaded()));
		assertTrue(new File(story.isStoryCacheExist()).length() > 0);

		moreItem(0);
		// Item 0 starts StoryBaseActivity in omnibus_playing mode for the current story's id; item
		// 3 below opens it in album mode.
		Intent omnibus = nextStarted();
		assertEquals(StoryBaseActivity.class.getName(), omnibus.getComponent().getClassName());
		assertEquals("omnibus_playing", omnibus.getStringExtra("flag"));
		assertEquals("104", omnibus.getStringExtra(StartMode.STORYID));

		moreItem(2);
		TextView shareTitle = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.v2_tv_story_name);
		assertEquals("将《Little Fox Leaves Home》分享到...", shareTitle.getText().toString());

		moreItem(3);
		Intent album = nextStarted();
		assertEquals(StoryBaseActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("album", album.getStringExtra("flag"));

		// sending the list to a toy offers the toys there are: none yet
		moreItem(4);
		Dialog toys = ShadowDialog.getLatestDialog();
		assertEquals("选择玩具", ((TextView) toys.findViewById(R.id.tv_title)).getText().toString());
		// The toy list has one row more than there are toys, so a count minus one of 0 means no
		// toy, as setUp cleared the list.
		assertEquals(0, ((AdapterView<?>) toys.findViewById(R.id.listView)).getAdapter().getCount() - 1);
	}

	@Test
	public void randomPlayMovesTheScreenFromTheXimalayaPlayerToTheLocalOne() {
		JojoApplication.getInstance().setCurrentPlayManager(XMLYPlayer.getInstance());
		activity = screens.open(PlayActivity.class, null);
		click(R.id.btn_play_random);
		// Random play must switch the current manager to the local one and give it a play list,
		// which arrives later, hence the poll.
		waitFor(() -> manager() == PlayLocalManagerImp.getInstance() && manager().getPlayList() != null);
		ShadowLooper.idleMainLooper();
		// the screen follows the player it was moved to
		assertEquals(manager().getCurrentPlayStory().getTitle(), text(R.id.tv_title));
		assertEquals("正在播放", text(R.id.tv_play_status));
		// The fragment must have left the Ximalaya player's listeners and joined the local
		// player's.
		assertFalse(XMLYPlayer.getInstance().getPlayLocalListener().contains(currentFragment()));
		assertTrue(PlayLocalManagerImp.getInstance().getPlayLocalListener().contains(currentFragment()));
	}

	@Test
	public void lyricsSleepTimerAndVolume() {
		openPlayerOnAlbum(11, 1);
		// Album 11's second story has lyrics; the first parsed line is read from the lyric view's
		// private mLyric list.
		List<?> lyric = ReflectionHelpers.getField(activity.findViewById(R.id.lyricView), "mLyric");
		assertEquals("Counting Stars", ReflectionHelpers.getField(lyric.get(0), "text"));

		click(R.id.view_timer);
		PlayStoryFragment_Phone fragment = currentFragment();
		// One unit here runs out after 60 s of looper time, and the label reads 00:58 two seconds
		// after OK.
		fragment.sleepTimePickerDialog.setCurrentLastTime(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_btn_sleep_ok).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_timer).getVisibility());
		assertEquals("00:58", text(R.id.tv_timer));
		// Once the timer runs out, playback pauses, the status shows waiting and the timer button
		// is shown again.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertFalse(manager().isPlaying());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_timer).getVisibility());
		assertEquals("等待播放", text(R.id.tv_play_status));

		click(R.id.view_volum);
		SeekBar volume = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.v2_seekbar_volum);
		volume.setProgress(3);
		// As with the seek bar, the volume is applied on onStopTrackingTouch; the manager then
		// reports level 3.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertEquals(3, manager().getCurVolum());
	}

	/** As an album page does: the album's stories go to the phone player, then the player opens. */
	private void openPlayerOnAlbum(long albumId, int index) {
		Reply<Coll> album = new Reply<Coll>();
		V3FMHelper.getInstance().getCollInfo(albumId, album, this);
		Reply<StoryAndColl> stories = new Reply<StoryAndColl>();
		V3FMHelper.getInstance().getCollLower(albumId, stories, this);
		// The album's stories go to the manager at the chosen index before the screen opens, so
		// the screen shows that story from the start.
		manager().setPlayList(stories.data().getStory(), album.data(), index);
		activity = screens.open(PlayActivity.class, null);
		ShadowLooper.idleMainLooper();
	}

	@SuppressWarnings("unchecked")
	private static IPlayLocalManager<Story> manager() {
		return JojoApplication.getInstance().getPlayManager();
	}

	private PlayStoryFragment_Phone currentFragment() {
		// The cast fails if the screen's container holds any fragment other than the phone player.
		return (PlayStoryFragment_Phone) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Runs the work each click posted, so callers read labels after it has taken effect.
		ShadowLooper.idleMainLooper();
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// performItemClick needs a row view, so one is made from the adapter for the position; the
		// position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Opens the player's "more" sheet and picks its item at this position. */
	private void moreItem(int position) {
		click(R.id.view_more);
		Dialog more = ShadowDialog.getLatestDialog();
		clickItem((AdapterView<?>) more.findViewById(R.id.gridview), position);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A new account of this test's own, signed in through the app's log-in. */
	private void signIn() {
		// A fresh random login on each call keeps accounts from different tests apart on the
		// account server.
		String login = "player-" + UUID.randomUUID() + "@example.com";
		AccountServer.addAccount(login, "secret1");
		boolean[] done = new boolean[1];
		UserLoginHelper.getInstance().doLogin(login, "secret1", new UserLoginHelper.IUserLoginCallBack() {
			@Override
			public void onSuccess(BaseResult<LoginResult> result) {
				done[0] = true;
			}

			@Override
			public void onFaile(int code, String info) {
				throw new AssertionError("log-in failed: " + code + " " + info);
			}
		}, this);
		// Waits for onSuccess; isLogined must then be true.
		waitFor(() -> done[0]);
		assertTrue(UserLoginHelper.getInstance().isLogined());
	}
}
