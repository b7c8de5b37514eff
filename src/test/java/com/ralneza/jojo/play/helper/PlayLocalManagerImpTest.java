/*
 * Checks the phone player's list logic without network. Each story's audio file is created in the
 * story cache and registered with the shadow media player at a distinct length, so playback runs
 * from the cache and finishCurrentStory can advance the main looper by exactly that length to end
 * a story. The player comes from the application and is shared across test classes, so setUp
 * resets its modes and listeners and attaches Events. Events counts starts and prepares and keeps
 * the last duration and the error messages. Tests then pick, step, delete or finish stories and
 * check the index, the current story and the counts.
 */
package com.ralneza.jojo.play.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.play.helper.IPlayLocalManager.PLAYMODE;
import com.ralneza.jojo.play.helper.IPlayLocalManager.PLAY_COURSE_MODE;
import com.ralneza.jojo.play.helper.IPlayLocalManager.PLAYTYPE;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.Story;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The phone player's play list: which story plays on a pick, next/previous, a story's end, and the story and course modes. */
@RunWith(RobolectricTestRunner.class)
public class PlayLocalManagerImpTest {

	/**
	 * The application's shared manager; each test sets its own list on it.
	 */
	private IPlayLocalManager<Story> player;
	private final Events events = new Events();
	/** cached audio file -> its length in ms */
	private final Map<String, Integer> lengths = new HashMap<String, Integer>();
	/**
	 * Stories 1 to 3, built anew for each test so their cache files and lengths are registered
	 * again.
	 */
	private List<Story> list;

	@Before
	@SuppressWarnings("unchecked")
	public void setUp() throws Exception {
		// The cast is needed because getApplication returns a plain Application.
		player = ((JojoApplication) RuntimeEnvironment.getApplication()).getPlayManager();
		// Both modes go back to LIST, since any earlier test may have changed them on the shared
		// player.
		player.setPlayMode(PLAYMODE.LIST);
		player.setPlayCourseMode(PLAY_COURSE_MODE.LIST);
		// screens of earlier test classes may still listen to the shared player
		player.getPlayLocalListener().clear();
		player.addPlayLocalListener(events);
		// Their files get lengths of 2000, 2100 and 2200 ms, in that order.
		list = Arrays.asList(story(1), story(2), story(3));
	}

	@After
	public void tearDown() {
		player.removePlayLocalListener(events);
		// Stops playback so no story goes on into the next test.
		player.stop();
	}

	@Test
	public void pickedStoryIsTheOneThatPlays() {
		player.setPlayList(list, null, 1);
		// One second runs prepare, start and a progress report but is shorter than story 2's 2.1
		// s, so the story does not end.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, player.getCurrentIndex());
		assertSame(list.get(1), player.getCurrentPlayStory());
		assertEquals(1, events.started);
		assertEquals(1, events.prepared);
		assertTrue(player.isPlaying());
		// the progress report carries the length of the audio the media player has loaded
		assertEquals(length(list.get(1)), events.duration);

		// jumpTo starts the new story at once, with no idling, so started is already 2.
		player.jumpTo(2, 0);
		assertSame(list.get(2), player.getCurrentPlayStory());
		assertEquals(2, events.started);

		// Index 3 is past the end of the three-item list: listeners get the error and nothing
		// starts.
		player.setPlayList(list, null, 3);
		assertEquals(Arrays.asList("Index out of bound"), events.errors);
		assertEquals(2, events.started);
	}

	@Test
	public void nextAndPreviousStepThroughTheListAndWrapAtItsEnds() {
		player.setPlayList(list, null, 0);
		// From index 0, three nexts give 1, then 2, then wrap to 0.
		int[] afterNext = {1, 2, 0};
		for (int index : afterNext) {
			player.playNext();
			assertEquals(index, player.getCurrentIndex());
			assertSame(list.get(index), player.getCurrentPlayStory());
		}
		// From index 0, previous wraps to the last index, 2.
		player.playPrevious();
		assertEquals(2, player.getCurrentIndex());
		player.playPrevious();
		assertEquals(1, player.getCurrentIndex());
		assertSame(list.get(1), player.getCurrentPlayStory());
		// One start for setPlayList and one for each of the five steps.
		assertEquals(6, events.started);
	}

	@Test
	public void deletingFromThePlayListKeepsTheIndexOnThePlayingStory() throws Exception {
		// A mutable copy, because delete changes the very list the player was given, and the
		// asserts read that list.
		List<Story> stories = new ArrayList<Story>(Arrays.asList(story(11), story(12), story(13), story(14)));
		player.setPlayList(stories, null, 1);
		// Deleting the playing story 12 at index 1 moves playback to 13, which now sits at index
		// 1.
		player.delete(1);
		assertEquals(13L, player.getCurrentPlayStory().getId());
		assertSame(player.getCurrentPlayStory(), stories.get(player.getCurrentIndex()));
		// Deleting story 11, before the playing one, shifts 13 to index 0, and the index must drop
		// by one with it.
		player.delete(0);
		assertSame(player.getCurrentPlayStory(), stories.get(player.getCurrentIndex()));
		// Next from 13 is 14, which shows the index followed the deletions.
		player.playNext();
		assertEquals(14L, player.getCurrentPlayStory().getId());
	}

	@Test
	public void finishedStoryGoesOnToTheNextAndWrapsInListModes() {
		// Both modes run the same checks, and both wrap to index 0 after the last story.
		for (PLAYMODE mode : new PLAYMODE[] {PLAYMODE.LIST, PLAYMODE.LOOP_LIST}) {
			player.setPlayMode(mode);
			player.setPlayList(list, null, 1);
			ShadowLooper.idleMainLooper();
			// Story 2 ends after its 2.1 s and story 3 is started.
			finishCurrentStory();
			assertEquals(mode.name(), 2, player.getCurrentIndex());
			assertSame(list.get(2), player.getCurrentPlayStory());
			finishCurrentStory();
			assertEquals(mode.name(), 0, player.getCurrentIndex());
			assertSame(list.get(0), player.getCurrentPlayStory());
			assertTrue(player.isPlaying());
		}
	}

	@Test
	public void loopSingleReplaysAFinishedStoryButNextAndPreviousStillStep() {
		// LOOG_SINGLE from index 2, the last story.
		player.setPlayMode(PLAYMODE.LOOG_SINGLE);
		player.setPlayList(list, null, 2);
		ShadowLooper.idleMainLooper();
		// Each end replays story 3, so with the first play there are three starts and three
		// prepares while the index stays 2.
		finishCurrentStory();
		finishCurrentStory();
		assertEquals(2, player.getCurrentIndex());
		assertSame(list.get(2), player.getCurrentPlayStory());
		assertEquals(3, events.started);
		assertEquals(3, events.prepared);

		// Stepping by hand ignores the single loop: next from 2 wraps to 0, and previous goes back
		// to 2.
		player.playNext();
		assertEquals(0, player.getCurrentIndex());
		player.playPrevious();
		assertEquals(2, player.getCurrentIndex());
	}

	@Test
	public void shufflePicksFromTheWholeListOnNextPreviousAndAStorysEnd() {
		player.setPlayMode(PLAYMODE.SHUFFLE);
		player.setPlayList(list, null, 0);
		ShadowLooper.idleMainLooper();
		// way 0 uses playNext, way 1 uses playPrevious and way 2 lets the story end; each runs 40
		// times and must reach all three indexes. With uniform picks, the chance of missing an
		// index is about 3 × (2/3)^40, under 3 in ten million.
		for (int way = 0; way < 3; way++) {
			Set<Integer> picked = new HashSet<Integer>();
			for (int i = 0; i < 40; i++) {
				if (way == 0) {
					player.playNext();
				} else if (way == 1) {
					player.playPrevious();
				}
				// Prepares the picked story before finishCurrentStory times its end by that
				// story's length.
				ShadowLooper.idleMainLooper();
				if (way == 2) {
					finishCurrentStory();
				}
				assertSame(list.get(player.getCurrentIndex()), player.getCurrentPlayStory());
				picked.add(player.getCurrentIndex());
			}
			assertEquals("way " + way, new HashSet<Integer>(Arrays.asList(0, 1, 2)), picked);
		}
	}

	@Test
	public void courseWalksItsStoriesThenMovesOnOrStaysByCourseMode() throws Exception {
		// Course A has intro and outro audio, so its play list wraps story 101 between ids -100
		// and -101; course B has only its two stories.
		Course a = course("{\"id\":1,\"title\":\"A\",\"firstMp3\":\"" + url("a-intro") + "\",\"endMp3\":\"" + url("a-outro")
				+ "\",\"storySimples\":[" + simpleStory(101) + "]}");
		Course b = course("{\"id\":2,\"title\":\"B\",\"storySimples\":[" + simpleStory(201) + "," + simpleStory(202) + "]}");
		List<Course> courses = Arrays.asList(a, b);

		// what follows the end of course A: only LIST and LOOP_LIST switch course, the other modes play A again
		Object[][] modes = {
				{PLAY_COURSE_MODE.LIST, b},
				{PLAY_COURSE_MODE.LOOP_LIST, b},
				{PLAY_COURSE_MODE.LOOG_SINGLE, a},
				{PLAY_COURSE_MODE.SHUFFLE, a}};
		for (Object[] row : modes) {
			player.setPlayCourseMode((PLAY_COURSE_MODE) row[0]);
			// Each round starts again from course A, so every mode begins from the same place.
			player.PlayCourseList(courses, 0, false);
			ShadowLooper.idleMainLooper();
			assertEquals(PLAYTYPE.COURSE, player.getPlayType());
			assertEquals(Arrays.asList(-100L, 101L, -101L), ids(player.getPlayList()));
			// Three ends in turn: the intro, story 101 and the outro; after the outro the course
			// mode decides which course comes next.
			finishCurrentStory();
			assertEquals(101L, player.getCurrentPlayStory().getId());
			finishCurrentStory();
			finishCurrentStory();
			// The course now current must be the row's expected one, flagged YES and playing from
			// its first entry.
			assertSame(row[0].toString(), row[1], player.getCurrentCourse());
			assertEquals(Course.YES, ((Course) row[1]).getCurrentFlag());
			assertEquals(0, player.getCurrentIndex());
			assertSame(player.getPlayList().get(0), player.getCurrentPlayStory());
		}

		// after the last course LIST starts over at the first
		player.setPlayCourseMode(PLAY_COURSE_MODE.LIST);
		// Starts at B, the last course; after its two stories LIST wraps to A and B's flag goes
		// back to NO.
		player.PlayCourseList(courses, 1, false);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(201L, 202L), ids(player.getPlayList()));
		finishCurrentStory();
		finishCurrentStory();
		assertSame(a, player.getCurrentCourse());
		assertEquals(Course.NO, b.getCurrentFlag());
	}

	/** A story whose audio (a url on the story host) is already in the app's story cache. */
	private Story story(long id) throws Exception {
		Story story = new Story();
		story.setId(id);
		story.setTitle("story " + id);
		Story.AudioFile audio = new Story.AudioFile();
		audio.setUrl(url(String.valueOf(id)));
		story.setAudioFile(new ArrayList<Story.AudioFile>(Arrays.asList(audio)));
		// The file is named with the id, two ampersands and the url's file name, which is the path
		// isStoryCacheExist returns; length() relies on that match.
		cache(id + "&&" + id + ".mp3");
		return story;
	}

	private static String url(String name) {
		return "http://story-cdn.test/audio/" + name + ".mp3";
	}

	private String simpleStory(long id) throws Exception {
		cache(id + "&&" + id + ".mp3");
		return "{\"id\":" + id + ",\"title\":\"s" + id + "\",\"audioFile\":[{\"url\":\"" + url(String.valueOf(id)) + "\"}]}";
	}

	private Course course(String json) throws Exception {
		Course course = new Gson().fromJson(json, Course.class);
		if (course.getFirstMp3() != null) {
			// Intro and outro are cached under ids -100 and -101 with the url's text after the
			// last slash, e.g. -100&&a-intro.mp3.
			cache("-100&&" + course.getFirstMp3().substring(course.getFirstMp3().lastIndexOf('/') + 1));
			cache("-101&&" + course.getEndMp3().substring(course.getEndMp3().lastIndexOf('/') + 1));
		}
		return course;
	}

	/** Puts a file in the story cache and gives the media player its length (2 s, 2.1 s, ...). */
	private void cache(String name) throws Exception {
		File file = new File(Story.cacheDir, name);
		file.getParentFile().mkdirs();
		file.createNewFile();
		// Each new file gets 100 ms more than the last within this test instance, so every story's
		// end falls at a known, distinct time.
		int length = 2000 + 100 * lengths.size();
		lengths.put(file.getPath(), length);
		// Registered by data source, so the shadow media player reports this length when the path
		// is loaded.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(length, 0));
	}

	private int length(Story story) {
		// A story whose file this instance did not cache gives null, and unboxing it throws a
		// NullPointerException.
		return lengths.get(story.isStoryCacheExist());
	}

	/** Lets the playing story run to its end (and the next one get prepared). */
	private void finishCurrentStory() {
		// Advances the clock by exactly the length of the story that is playing, read before it
		// ends.
		ShadowLooper.idleMainLooper(length(player.getCurrentPlayStory()), TimeUnit.MILLISECONDS);
	}

	private static List<Long> ids(List<Story> stories) {
		List<Long> ids = new ArrayList<Long>();
		for (Story story : stories) {
			ids.add(story.getId());
		}
		return ids;
	}

	/**
	 * Only the callbacks the tests check do anything; the others are left empty.
	 */
	private static class Events implements IPlayLocalListener {
		int started;
		int prepared;
		int duration;
		final List<String> errors = new ArrayList<String>();

		@Override
		public void onStoryPrepared() {
			prepared++;
		}

		@Override
		public void onPlayStart() {
			started++;
		}

		@Override
		public void onPlayProgress(int position, int duration) {
			// Zero durations are skipped, so the last positive length reported stays.
			if (duration > 0) {
				this.duration = duration;
			}
		}

		@Override
		public boolean onError(Exception ex) {
			errors.add(ex.getMessage());
			return true;
		}

		@Override
		public void onPlayPause() {
		}

		@Override
		public void onStoryPlayComplete() {
		}

		@Override
		public void onStorySwitch(Story olsStory, Story newStory) {
		}

		@Override
		public void onPlayStop() {
		}

		@Override
		public void onBufferingStart() {
		}

		@Override
		public void onBufferingStop() {
		}

		@Override
		public void onBufferProgress(int percent) {
		}
	}
}
