/*
 * Drives the shared play managers end to end under Robolectric. setUp starts the content server,
 * mounts storage and makes the story cache folder. It records in played each data source the
 * shadow media player's provider is asked about, and signs in a fresh user so the server's play
 * logs belong to this test alone. Each test builds a list from album or course replies, starts it
 * and idles the main looper so posted playback steps run. It then checks what played, the cache,
 * the story DAO's history flag, the server's play logs, or the list that restartAndContinue brings
 * back through the main screen.
 */
package com.ralneza.jojo.play.helper;

import static com.ralneza.jojo.resource.helper.V3FMHelperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.google.gson.Gson;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.helper.V3FMHelperTest.Reply;
import com.ralneza.jojo.resource.model.BaseModel;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.CourseCatalogForDatial;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.StoryAndColl;
import com.ralneza.jojo.ui.fragment.MainToyControlActivity;
import com.ralneza.jojo.ui.fragment.PlayActivity;
import com.ralneza.stub.server.CloudServer;
import com.ralneza.stub.server.ContentServer;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/** The engines behind the players: the phone player with its cache, history, play logs and last list, and the Ximalaya player. */
@RunWith(RobolectricTestRunner.class)
public class PlayEnginesTest {

	/**
	 * Filled by the media info provider set in setUp, in the order sources are looked up; tests
	 * compare its first or last entry with the expected url or cache path.
	 */
	private final List<DataSource> played = new ArrayList<DataSource>();
	/**
	 * A token made anew for each test, so ContentServer.plays(token) holds only the logs made
	 * while this test ran.
	 */
	private String token;
	/** The screens this test opened; they close after it, so no screen of it listens to the players later. */
	@Rule
	public final PlayerScreens screens = new PlayerScreens();

	@Before
	public void setUp() {
		CloudServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// with the app's folder on it, as after its first start
		new File(Story.cacheDir).mkdirs();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			// Each source reports a 60 s length and no preparation delay, so no story ends on its
			// own while a test idles the looper.
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		// a user of this test's own, as after sign-in
		token = "engines-" + UUID.randomUUID();
		JojoConfig.getInstance().setAuthToken(token);
		// The phone player is made current here, so getPlayManager on the next line and in the
		// app's screens refers to PlayLocalManagerImp.
		JojoApplication.getInstance().setCurrentPlayManager(PlayLocalManagerImp.getInstance());
		// LIST mode makes playNext step from index 0 to 1, as the album test expects.
		JojoApplication.getInstance().getPlayManager().setPlayMode(IPlayLocalManager.PLAYMODE.LIST);
	}

	@Test
	public void aStoryStreamsThenPlaysFromTheCacheAndIsKeptInHistoryAndThePlayLog() {
		IPlayLocalManager<Story> player = PlayLocalManagerImp.getInstance();
		List<Story> stories = album(21);
		Story first = stories.get(0);
		// not in the cache yet (an earlier test may have put it there)
		if (first.isStoryCacheExist() != null) {
			new File(first.isStoryCacheExist()).delete();
		}
		// Starts at index 0 with album 21 as the list's collection, which the play log later
		// records as collId.
		player.setPlayList(stories, coll(21), 0);
		// Runs the posted prepare and start, so the first source reaches played.
		ShadowLooper.idleMainLooper();
		assertEquals(DataSource.toDataSource(first.getAudioFileSingle().getUrl()), played.get(0));
		// Story 104 is album 21's first story; playing it has set the history flag on its DAO row.
		assertTrue(JojoApplication.mStoryDao.load(104L).getIsHistory());

		// playing it streamed it into the cache; the next time it plays from there
		waitFor(() -> first.isStoryCacheExist() != null);
		// Moving to story 105 and back with jumpTo(0, 0) loads story 104 again, this time from its
		// cached file rather than the url.
		player.playNext();
		ShadowLooper.idleMainLooper();
		player.jumpTo(0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(DataSource.toDataSource(first.isStoryCacheExist()), played.get(played.size() - 1));

		// each story that stopped playing is logged with its album
		waitFor(() -> albumPlays().size() == 2);
		// Story 104 was left by playNext and story 105 by jumpTo, both with collId 21; story 104,
		// playing again, has not stopped and is not logged yet.
		assertEquals(List.of("104/21", "105/21"), albumPlays());
	}

	/** The owner of a catalog plays its first course, which others may try as an audition: it is logged. */
	@Test
	public void anOwnedCourseStoryIsLoggedWithItsCourse() {
		Reply<Map<String, String>> bought = new Reply<Map<String, String>>();
		// Exchanging catalog 1 makes it owned by this test's user; data() waits for the reply and
		// fails on an error code.
		V3FMHelper.getInstance().exchange("1", 0, bought, this);
		bought.data();
		Reply<CourseCatalogForDatial> catalog = new Reply<CourseCatalogForDatial>();
		V3FMHelper.getInstance().getCourseCatalogInfo(1, catalog, this);
		List<Course> courses = catalog.data().getCourseCatalog().getCourseList();
		// Plays the catalog's first course from index 0.
		PlayLocalManagerImp.getInstance().PlayCourseList(courses, 0, false);
		ShadowLooper.idleMainLooper();
		// Stopping ends the story, and the play log is awaited only after this.
		PlayLocalManagerImp.getInstance().stop();
		waitFor(() -> ContentServer.plays(token).size() == 1);
		Map<String, String> log = ContentServer.plays(token).get(0);
		// The log names course 1001 and its story 107, both from catalog 1 on the server.
		assertEquals("1001", log.get("courseId"));
		assertEquals("107", log.get("storyId"));
	}

	@Test
	public void aRefusedCourseLogIsRetriedAsACourseLogNeverAsAStoryLog() {
		// a course the server no longer knows, whose id is also a story's
		Course gone = new Gson().fromJson("{\"id\":101,\"storySimples\":[{\"id\":104,\"title\":\"s\",\"audioFile\":[{\"url\":\""
				+ album(21).get(0).getAudioFileSingle().getUrl() + "\"}]}]}", Course.class);
		// Course 101 carries story 104 with album 21's audio url, so a wrong fallback would log
		// story 104 or course id 101 as a story.
		PlayLocalManagerImp.getInstance().PlayCourseList(List.of(gone), 0, false);
		ShadowLooper.idleMainLooper();
		PlayLocalManagerImp.getInstance().stop();
		// No waitFor here: the test idles for a fixed 1.5 s to give any retry time to reach the
		// server, then checks that nothing arrived.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
		}
		// No log at all: the refused course log did not come back as a story log.
		assertEquals(List.of(), ContentServer.plays(token));
	}

	@Test
	public void theLastListIsRestoredInItsOrderOnTheNextStart() {
		List<Story> stories = album(22);
		// The server gives album 22 as 106 then 103, not in id order, so restoring in id order
		// would fail the check after restart.
		assertEquals(List.of(106L, 103L), ids(stories));
		// Starts at index 1, story 103, so the restored index must also be 1.
		PlayLocalManagerImp.getInstance().setPlayList(stories, coll(22), 1);
		ShadowLooper.idleMainLooper();
		// Exits the app; the list must survive to the next start.
		JojoApplication.getInstance().exit();

		String title = restartAndContinue();
		assertEquals("继续播放：The Owl Who Stayed Up", title);
		IPlayLocalManager<?> player = JojoApplication.getInstance().getPlayManager();
		// The restored manager is the phone player's own instance.
		assertSame(PlayLocalManagerImp.getInstance(), player);
		assertEquals(List.of(106L, 103L), ids(player.getPlayList()));
		assertEquals(1, player.getCurrentIndex());
		assertTrue(player.isPlaying());
	}

	@Test
	public void aXimalayaAlbumPlaysAndIsRestoredOnTheNextStart() {
		// Asks the SDK for page 1 of album 6001 in ascending order; the callback runs on delivery,
		// so waitFor idles until tracks arrive, and an error fails the test by throwing.
		Map<String, String> params = Map.of("album_id", "6001", "sort", "asc", "page", "1");
		List<Track> tracks = new ArrayList<Track>();
		CommonRequest.getTracks(params, new IDataCallBack<TrackList>() {
			@Override
			public void onSuccess(TrackList list) {
				tracks.addAll(list.getTracks());
			}

			@Override
			public void onError(int code, String message) {
				throw new AssertionError(message);
			}
		});
		waitFor(() -> !tracks.isEmpty());
		Coll album = new Coll();
		album.setId(6001);
		// Made current before playing, because restartAndContinue later checks that this same
		// player is current again.
		JojoApplication.getInstance().setCurrentPlayManager(XMLYPlayer.getInstance());
		XMLYPlayer.getInstance().setPlayList(tracks, album, 0);
		ShadowLooper.idleMainLooper();
		// playNext moves from track 0 to track 1, the index checked after the restart.
		XMLYPlayer.getInstance().playNext();
		ShadowLooper.idleMainLooper();
		assertTrue(XMLYPlayer.getInstance().isPlaying());
		assertEquals("海的女儿", XMLYPlayer.getInstance().getCurrentPlayStory().getTitle());
		JojoApplication.getInstance().exit();

		String title = restartAndContinue();
		assertEquals("继续播放：海的女儿", title);
		assertSame(XMLYPlayer.getInstance(), JojoApplication.getInstance().getPlayManager());
		// Restoring this player's list does not finish at once, so playing is awaited rather than
		// asserted straight away.
		waitFor(() -> XMLYPlayer.getInstance().isPlaying());
		assertEquals(1, XMLYPlayer.getInstance().getCurrentIndex());
		assertEquals(tracks.size(), XMLYPlayer.getInstance().getPlayList().size());
	}

	/** The next start of the app by a returning user: the main screen offers the last list, and a tap plays it. */
	private String restartAndContinue() {
		// Cleared before the screen opens, so its setup runs as it does for a returning user.
		JojoConfig.getInstance().setIsFirst(false);
		// Opened through the rule, so the screen is destroyed after the test.
		MainToyControlActivity main = screens.open(MainToyControlActivity.class, null);
		TextView offer = (TextView) main.findViewById(R.id.tv_history_story);
		// The offer appears after the last list has been loaded, hence waitFor.
		waitFor(() -> offer.getVisibility() == View.VISIBLE);
		String title = offer.getText().toString();
		offer.performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Other activities may have started before; this drains the started-activity queue until
		// it reaches the player screen or runs out.
		while (next != null && !PlayActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// null here means the click never started the player screen.
		assertNotNull("the player opens", next);
		return title;
	}

	/** The play logs of this test's user for the stories of album 21. */
	private List<String> albumPlays() {
		// Keeps only logs whose storyId is 104 or 105 and writes each as storyId/collId, in the
		// order the server returns them.
		return ContentServer.plays(token).stream().filter(p -> p.get("storyId").matches("10[45]"))
				.map(p -> p.get("storyId") + "/" + p.get("collId")).collect(Collectors.toList());
	}

	private List<Story> album(long id) {
		Reply<StoryAndColl> lower = new Reply<StoryAndColl>();
		// Reply.data blocks until the album's stories arrive.
		V3FMHelper.getInstance().getCollLower(id, lower, this);
		return lower.data().getStory();
	}

	private Coll coll(long id) {
		Reply<Coll> info = new Reply<Coll>();
		// Reply.data blocks until the album arrives.
		V3FMHelper.getInstance().getCollInfo(id, info, this);
		return info.data();
	}

	private static List<Long> ids(List<? extends BaseModel> items) {
		return items.stream().map(BaseModel::getId).collect(Collectors.toList());
	}
}
