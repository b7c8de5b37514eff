/*
 * Calls V3FMHelper the way the screens do, against servers started once per class, and checks both
 * the parsed replies and their side effects in the app's DAOs. Replies arrive through Volley on
 * the main looper. Reply collects a success or an error code, and its data() idles the looper
 * through waitFor until one arrives, failing on an error. Tests that touch per-user data sign in
 * first with a random token, so the server keeps their favourites, folders and orders apart. The
 * static waitFor and Reply are also used by the play engine tests.
 */
package com.ralneza.jojo.resource.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.clouds.resource.dao.DB_CollDao;
import com.ralneza.jojo.clouds.resource.dao.DB_StoryDao;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.model.BaseModel;
import com.ralneza.jojo.resource.model.CommonCourseCatalog;
import com.ralneza.jojo.resource.model.CommonCourseCatalogList;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.SearchResult;
import com.ralneza.jojo.resource.model.StatusResult;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.StoryAndColl;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.ralneza.stub.server.CloudServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The content server's rules as the app meets them: V3FMHelper called as the screens call it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class V3FMHelperTest {

	/**
	 * The app's single helper instance, the same one the screens use.
	 */
	private final V3FMHelper helper = V3FMHelper.getInstance();

	@BeforeClass
	public static void startServers() {
		// Started once for the class, so every test's requests reach the same server.
		CloudServer.start();
	}

	@Test
	public void anAlbumAndItsStoriesParseAndReachTheCache() {
		Reply<Coll> album = new Reply<>();
		helper.getCollInfo(21, album, this);
		assertEquals("Little Fox Travels", album.data().getTitle());
		// The reply has also been written to the album DAO under id 21.
		assertEquals("Little Fox Travels", JojoApplication.mCollDao.load(21L).getTitle());

		Reply<StoryAndColl> lower = new Reply<>();
		helper.getCollLower(21, lower, this);
		List<Story> stories = lower.data().getStory();
		// Album 21 holds stories 104 and 105, in that order.
		assertEquals(List.of(104L, 105L), ids(stories));
		String audio = stories.get(0).getAudioFileSingle().getUrl();
		assertTrue(audio, audio.startsWith("http://static.storyapp.example/audio/"));
		// The story rows are written after the reply is delivered, so the test polls until both
		// carry 21 as their higher collection id.
		waitFor(() -> JojoApplication.mStoryDao.queryBuilder().where(DB_StoryDao.Properties.Higher_coll_id.eq(21L)).count() == 2);
		DB_Story cached = JojoApplication.mStoryDao.load(104L);
		assertEquals("Little Fox Leaves Home", cached.getTitle());
		assertEquals(audio, cached.getAudioFile_url());
		// The theme list that JojoApplication asks for at start is cached as category 2.
		waitFor(() -> JojoApplication.mCollDao.queryBuilder().where(DB_CollDao.Properties.Category_type.eq(2)).count() == 2);
	}

	@Test
	public void favouritesAddAndRemoveRoundTrip() {
		signIn();
		Reply<Object> addedStories = new Reply<>(), addedAlbum = new Reply<>();
		// Adds two stories through one comma-separated id string, and album 21; both replies are
		// awaited before the list is read.
		helper.userKeepAddStory("101,104", addedStories, this);
		helper.userKeepAddColl("21", addedAlbum, this);
		addedStories.data();
		addedAlbum.data();
		Reply<StoryAndColl> favourites = new Reply<>();
		helper.userKeepGetList(favourites, this);
		assertEquals(List.of(101L, 104L), ids(favourites.data().getStory()));
		assertEquals(List.of(21L), ids(favourites.data().getColl()));
		// The favourite flag on the DAO row is set later than the reply, hence waitFor.
		waitFor(() -> JojoApplication.mStoryDao.load(101L) != null && JojoApplication.mStoryDao.load(101L).getIsFavorited());

		Reply<Object> removed = new Reply<>();
		helper.userKeepRemoveStory("101", removed, this);
		removed.data();
		Reply<StoryAndColl> after = new Reply<>();
		helper.userKeepGetList(after, this);
		assertEquals(List.of(104L), ids(after.data().getStory()));
	}

	@Test
	public void aFolderIsCreatedAndRenamed() {
		signIn();
		Reply<UserOmnibus> created = new Reply<>();
		helper.userKeepCreateFolder("Bedtime", created, this);
		// A new user's list starts with a default folder, and the created one follows at index 1.
		assertEquals(List.of("default", "Bedtime"), names(created.data()));
		long id = created.data().getFolderList().get(1).getId();

		Reply<Object> renamed = new Reply<>();
		helper.userKeepEditFolder(id, "Night Night", 1, null, renamed, this);
		renamed.data();
		Reply<UserOmnibus> folders = new Reply<>();
		helper.userKeepGetFolderList(folders, this);
		assertEquals(List.of("default", "Night Night"), names(folders.data()));
		// The renamed folder keeps the id it got on creation.
		assertEquals(id, folders.data().getFolderList().get(1).getId());
	}

	@Test
	public void searchFindsAStoryByAWordOfItsTitle() {
		Reply<SearchResult> found = new Reply<>();
		helper.search("rabbit", found, this);
		List<Story> stories = found.data().getStory().getListData();
		// One word of the title is enough for a match; story 101 is the only hit.
		assertEquals(List.of(101L), ids(stories));
		assertEquals("The Moon Rabbit", stories.get(0).getTitle());
	}

	@Test
	public void anUnpaidOrderStaysUnpaid() throws InterruptedException {
		signIn();
		Reply<Map<String, String>> order = new Reply<>();
		helper.wechatApp("2", 0, 9.9f, order, this);
		String orderNo = order.data().get("orderNo");
		// Two polls 200 ms apart both see status 1, and afterwards catalog 2 is still not bought.
		for (int poll = 0; poll < 2; poll++) {
			Reply<StatusResult> status = new Reply<>();
			helper.getOrderStatus(orderNo, status, this);
			assertEquals("waiting for payment", 1, status.data().getStatus());
			Thread.sleep(200);
		}
		Reply<CommonCourseCatalogList> store = new Reply<>();
		helper.getCourseCatalogList(store, this);
		CommonCourseCatalog counting = store.data().getCourseCatalogList().stream().filter(c -> c.getId() == 2).findFirst().get();
		assertFalse(counting.isBuy());
	}

	/** A page's content asked with caching: the cached copy comes on the main thread, and never after the fresh one. */
	@Test
	public void cachedContentComesOnTheMainThreadAndNeverAfterTheFreshOne() throws java.io.IOException {
		String url = "http://api.content.example/ContentSource/V1/getHotWordList";
		// The path is the MD5 of the url under maincontent in the app's cache folder, where the
		// cached copy for this url is put.
		java.io.File cache = new java.io.File(JojoApplication.currentApplication.getCacheDir(), "maincontent/" + com.ralneza.jojo.app.util.Utils.MD5(url) + ".txt");
		cache.getParentFile().mkdirs();
		// A cached reply marked "old" lets the test tell the cached answer from the fresh one.
		java.nio.file.Files.write(cache.toPath(), "{\"status\":200,\"data\":[\"old\"]}".getBytes());
		List<String> answers = new java.util.concurrent.CopyOnWriteArrayList<>();
		List<Boolean> onMain = new java.util.concurrent.CopyOnWriteArrayList<>();
		helper.getContentByUrl(url, new V3FMHelper.IBaseStringListener() {
			public void onSuccess(String content) {
				onMain.add(android.os.Looper.myLooper() == android.os.Looper.getMainLooper());
				answers.add(content);
			}

			public void onFailure(int errorCode) {
				answers.add("failed " + errorCode);
			}
		}, true, this);
		// Waits for the fresh answer; the cached one may come before it.
		waitFor(() -> answers.stream().anyMatch(a -> !a.contains("\"old\"")));
		// One more idle delivers anything still queued, which would then land after the fresh
		// answer.
		ShadowLooper.idleMainLooper();
		assertFalse(onMain.contains(false));
		String last = answers.get(answers.size() - 1);
		// The last answer must be the fresh one, so a cached copy delivered late fails here.
		assertTrue(last, last.contains("\"status\":200") && !last.contains("\"old\""));
	}

	/** A user of one's own per test, as after sign-in: the app sends this token in its request headers. */
	private static void signIn() {
		// A random token gives each test a user the server has not seen before.
		JojoConfig.getInstance().setAuthToken("test-" + UUID.randomUUID());
	}

	private static List<Long> ids(List<? extends BaseModel> items) {
		return items.stream().map(BaseModel::getId).collect(Collectors.toList());
	}

	private static List<String> names(UserOmnibus omnibus) {
		return omnibus.getFolderList().stream().map(UserOmnibus.UserFolder::getFolderName).collect(Collectors.toList());
	}

	/** Idles the main looper, where Volley delivers, until the condition holds or 5 s have passed. */
	public static void waitFor(BooleanSupplier done) {
		waitFor(5000, done);
	}

	/** Idles the main looper until the condition holds or this many milliseconds have passed. */
	public static void waitFor(long ms, BooleanSupplier done) {
		// The deadline is fixed at the start; each round idles the looper and then sleeps 20 ms so
		// work on other threads can post its result.
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// The condition is checked once more, so a timeout fails with "timed out".
		assertTrue("timed out", done.getAsBoolean());
	}

	/** What a V3FMHelper listener is given. */
	public static final class Reply<T> implements V3FMHelper.IBaseListener<T> {
		private BaseResult<T> result;
		/**
		 * An Integer, so null means no error has come yet.
		 */
		private Integer failure;

		@Override
		public void onSuccess(BaseResult<T> result) {
			this.result = result;
		}

		@Override
		public void onFailure(int errorCode) {
			failure = errorCode;
		}

		public T data() {
			// Waits for either callback, then fails with the error code if there was one, or else
			// returns the reply's data.
			waitFor(() -> result != null || failure != null);
			assertNull("failed with " + failure, failure);
			return result.getData();
		}
	}
}
