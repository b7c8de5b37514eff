/*
 * Exercises the story screens the way the app opens them: the home page's JavaScript bridge, album
 * and "more" lists, playback on the phone or a toy, Ximalaya tags and paging, and search with its
 * history. Screens are built by Robolectric from intents whose flag extra picks their content.
 * Checks poll with waitFor while CloudServer's replies arrive on the main looper. Helpers read
 * titles from, and tap rows of, the last StoryListFragment with a view. Toys are WiFiJojoDevice
 * objects whose controller is a proxy that records setPlayList calls; forget removes them and
 * resets the selection.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.resource.helper.V3FMHelperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.clouds.resource.dao.DB_StoryDao;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.controller.IWiFiJojoController;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.device.model.wifidevice.JojoOSStoryItem;
import com.ralneza.jojo.play.helper.IPlayLocalManager;
import com.ralneza.jojo.play.helper.XMLYPlayer;
import com.ralneza.jojo.resource.helper.StoryListManager;
import com.ralneza.jojo.resource.model.BaseModel;
import com.ralneza.jojo.resource.model.CourseCatalog;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.stub.server.CloudServer;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The story jobs as a user meets them, from the screens the app opens them from, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoryJobsTest {

	/**
	 * CloudServer is started once for the class.
	 */
	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	/** As for a new user: no toy selected, the phone not made the default player. */
	@Before
	public void noToySelected() throws ReflectiveOperationException {
		// The manager is a singleton, so the selected device is cleared by reflection; otherwise a
		// toy chosen in one test would carry into the next.
		Field selected = JojoDeviceManager.class.getDeclaredField("currentSelectDevice");
		selected.setAccessible(true);
		selected.set(JojoDeviceManager.getInstance(), null);
		JojoDeviceManager.getInstance().setLastSetPlayDevice(null);
		// With the phone not the default, a tapped story can go to a selected toy.
		JojoConfig.getInstance().setIsPhoneDefault(false);
		// and no toy left in the list by earlier tests
		JojoDeviceManager.getInstance().getJojoDeviceList().clear();
	}

	@Test
	public void storyTabPagesTalkToTheAppThroughTheBridge() throws Exception {
		MainToyControlActivity main = home();
		MainStoryFragment story = storyTab(main);
		WebView page = story.getView().findViewById(R.id.webview_main);
		// The main web view must load the bundled recommend page and the category view the
		// classify page; the category view must carry the bridge.
		assertEquals("file:///android_asset/ralneza-jojostory-html/recommend.html", shadowOf(page).getLastLoadedUrl());
		WebView categories = story.getView().findViewById(R.id.webview_category);
		assertEquals("file:///android_asset/ralneza-jojostory-html/classify.html", shadowOf(categories).getLastLoadedUrl());
		assertTrue(shadowOf(categories).getJavascriptInterface("RalnezaBridgeAndroid") != null);
		// The theme albums (asked for at start) and the new albums are in before the page finishes loading.
		waitFor(() -> StoryListManager.getInstance().getThemeCollMap().containsKey(JojoConfig.getInstance().getTimerThemeCollID())
				&& MainStoryFragment.newCollList.size() == 2);
		// onPageFinished is called by hand, because the shadow web view loads nothing itself; the
		// fragment then pushes the new albums into the page.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		ShadowLooper.idleMainLooper();
		// The pushed script must call lastUpdate with JSON escaped inside a single-quoted string,
		// containing the album title and a count of 2.
		assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript()
				.matches("javascript:ralnezaAndroid.lastUpdate\\('\\{\\\\\"list\\\\\":.*Little Fox Travels.*\\\\\"count\\\\\":2\\}'\\)"));
		// The story tab's red dot must show while new albums are unseen.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_tab_story_1).getVisibility());

		// The bridge from the main web view is called by reflection, the way the page's JavaScript
		// calls it.
		Object bridge = bridge(main);
		// Arguments are joined with {}: here the request address and then the callback name, so
		// the reply must come back as a banners call containing the album title.
		call(bridge, "mainContent", "http://api.content.example/ContentSource/V1/getMainHeaderViewBannerList{}banners");
		waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("javascript:ralnezaAndroid.banners("));
		assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("Moon Night"));

		// openVideo takes id{}title and must build the cartoon page address with both as query
		// parameters, opened in JojoVedioActivity.
		call(bridge, "openVideo", "XM42{}Cartoon");
		Intent video = nextStarted();
		assertEquals(JojoVedioActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("file:///android_asset/ralneza-jojostory-html/cartoon.html?id=XM42&title=Cartoon", video.getStringExtra("helpuri"));
		JojoVedioActivity player = Robolectric.buildActivity(JojoVedioActivity.class, video).setup().get();
		assertEquals(video.getStringExtra("helpuri"), shadowOf((WebView) player.findViewById(R.id.web_view_help)).getLastLoadedUrl());
		// openUrl takes address{}mode{}title; webview mode must open the address in an app screen,
		// and browser mode must start an ACTION_VIEW intent.
		call(bridge, "openUrl", "http://web.example/help.html{}webview{}Help");
		assertEquals("http://web.example/help.html", nextStarted().getStringExtra("helpuri"));
		call(bridge, "openUrl", "http://shop.example/{}browser{}Shop");
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
	}

	@Test
	public void homeTilesOpenTheirLists() throws Exception {
		Object bridge = bridge(home());
		// Waits for the two new albums before calling the bridge, so the home data has arrived by
		// then.
		waitFor(() -> MainStoryFragment.newCollList.size() == 2);
		// magiccourse must open the course screen for catalog 1; the start is asynchronous, hence
		// the wait for a queued activity.
		call(bridge, "expandAll", "magiccourse");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent course = nextStarted();
		assertEquals(CourseBaseActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(1, ((CourseCatalog) course.getSerializableExtra("CourseCatalog")).getId());
		// Each row holds the tile key, a title the opened list must contain, and the expected
		// number of entries.
		String[][] lists = { { "getHotStoryList", "Twinkle Little Star", "8" }, { "getEmceeList", "Aunt Mei Reads", "1" },
				{ "guesslike", "Twinkle Little Star", "4" }, { "getSerializeList", "Duck Pond Days", "2" },
				{ "getThemeList", "Forest Friends", "2" }, { "lastUpdate", "Little Fox Travels", "2" } };
		for (String[] tile : lists) {
			call(bridge, "expandAll", tile[0]);
			// Each tile's started intent is built into a real screen, so the test sees the list
			// the app would show.
			StoryBaseActivity screen = Robolectric.buildActivity(StoryBaseActivity.class, nextStarted()).setup().get();
			waitFor(() -> titles(screen).size() == Integer.parseInt(tile[2]));
			assertTrue(tile[0] + " " + titles(screen), titles(screen).contains(tile[1]));
		}
		// ready must open the book list, and getWebLinkCartoonList a cartoon page, instead of a
		// story list.
		call(bridge, "expandAll", "ready");
		assertEquals(BookListActivity.class.getName(), nextStarted().getComponent().getClassName());
		call(bridge, "expandAll", "getWebLinkCartoonList");
		assertTrue(nextStarted().getStringExtra("helpuri").startsWith("file:///android_asset/ralneza-jojostory-html/cartoon.html?id="));
	}

	@Test
	public void anAlbumShowsItsContentAndComesBackFromTheCacheOffline() {
		// Album 1 lists a story and an album; tapping the album must open album 21's stories in
		// the same screen.
		StoryBaseActivity bedtime = album(1, "Bedtime");
		waitFor(() -> titles(bedtime).equals(List.of("Moon Night", "Little Fox Travels")));
		click(bedtime, "Little Fox Travels");
		waitFor(() -> titles(bedtime).equals(List.of("Little Fox Leaves Home", "Little Fox Crosses the River")));
		// Both stories of album 21 must be stored in the local database under parent collection 21
		// before the network is cut.
		waitFor(() -> JojoApplication.mStoryDao.queryBuilder().where(DB_StoryDao.Properties.Higher_coll_id.eq(21L)).count() == 2);

		// Mobile data is off on a mobile network: the app asks the server nothing and shows what it cached.
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// The network itself stays connected, so only the mobile-data setting keeps the app from
		// asking the server.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		// Restored in finally because JojoConfig is shared with later tests.
		JojoConfig.getInstance().setCanUseMobelNetwork(false);
		try {
			StoryBaseActivity cached = album(21, "Little Fox Travels");
			// Titles and description must come back as cached, and album 1 as well.
			assertEquals(List.of("Little Fox Leaves Home", "Little Fox Crosses the River"), titles(cached));
			assertEquals("A fox goes out to see the world, one day at a time.",
					((TextView) cached.findViewById(R.id.v2_tv_album_info)).getText().toString());
			assertEquals(List.of("Moon Night", "Little Fox Travels"), titles(album(1, "Bedtime")));
		} finally {
			JojoConfig.getInstance().setCanUseMobelNetwork(true);
		}
	}

	@Test
	public void aStoryPlaysOnThePhoneOrGoesToTheChosenToy() throws Exception {
		List<String> sent = new ArrayList<>();
		// The toy is only added to the device list, not selected, so the row tap plays on the
		// phone.
		WiFiJojoDevice toy = toy(sent);
		JojoDeviceManager.getInstance().addDeviceItem(toy);
		try {
			StoryBaseActivity hot = more("getHotStoryList");
			waitFor(() -> titles(hot).size() == 8);
			ListView rows = list(hot);
			List<String> titles = titles(hot);
			// Registers each story's audio with the shadow media player before the tap, so
			// playback can start.
			playable(rows);
			// Positions count header rows, so this taps the third story; the whole list must
			// become the play list with index 2 current.
			rows.performItemClick(null, rows.getHeaderViewsCount() + 2, 0);
			IPlayLocalManager<?> player = JojoApplication.getInstance().getPlayManager();
			assertEquals(titles, player.getPlayList().stream().map(Story::getTitle).collect(Collectors.toList()));
			assertEquals(titles.get(2), player.getCurrentPlayStory().getTitle());
			waitFor(player::isPlaying);

			// The row's "more" menu, then the toy in the device list.
			shadowOf(rows).populateItems();
			// Child header+1 is the second story, so the toy must later receive index 1.
			rows.getChildAt(rows.getHeaderViewsCount() + 1).findViewById(R.id.btn_share).performClick();
			GridView menu = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
			List<DialogItem.DialogItemType> items = new ArrayList<>();
			for (int i = 0; i < menu.getAdapter().getCount(); i++)
				items.add(((DialogItem) menu.getAdapter().getItem(i)).getType());
			assertTrue(items.toString(), items.containsAll(List.of(DialogItem.DialogItemType.FAVORITE,
					DialogItem.DialogItemType.ADD_OMNIBUS, DialogItem.DialogItemType.SHARE, DialogItem.DialogItemType.CHECK_DEVICE)));
			menu.performItemClick(null, items.indexOf(DialogItem.DialogItemType.CHECK_DEVICE), 0);
			ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
			assertEquals(null, devices.getAdapter().getItem(0)); // the phone
			// Row 0 of the device list is the phone, as a null item; row 1 is the toy.
			devices.performItemClick(null, 1, 0);
			// The toy must receive every title of the list and start index 1.
			assertEquals(List.of("setPlayList " + titles + " 1"), sent);
		} finally {
			// Removes the toy and stops the phone player even when an assertion failed.
			forget(toy);
			JojoApplication.getInstance().getPlayManager().stop();
		}
	}

	@Test
	public void ximalayaTagsAlbumsAndPagedTracksPlay() {
		// The himalaya list must show four adapter items, three of them tags.
		StoryBaseActivity screen = more("himalaya");
		waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() == 4);
		assertEquals(List.of("童话故事", "儿歌", "睡前故事"), tags(screen));
		click(screen, "睡前故事");
		waitFor(() -> titles(screen).equals(List.of("安徒生童话精选", "晚安小故事", "小熊的一百零五个晚上")));
		click(screen, "小熊的一百零五个晚上");
		// The album's first page must hold 100 tracks.
		waitFor(() -> titles(screen).size() == 100);
		assertEquals("第1晚", titles(screen).get(0));

		// Scrolled to the end, the list asks for the next page.
		ListView rows = list(screen);
		// Selecting the last row, laying out rows and reporting an idle scroll state makes the
		// list reach its end and ask for the next page, bringing the count to 105.
		rows.setSelection(rows.getCount() - 1);
		shadowOf(rows).populateItems();
		ShadowLooper.idleMainLooper();
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> titles(screen).size() == 105);
		assertEquals("第105晚", titles(screen).get(104));

		// Only track 103's audio is given a one-second length, so playback can start only if the
		// player uses that track's audio.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.ximalaya.example/audio/600603_32.mp3"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		click(screen, "第103晚");
		IPlayLocalManager<?> player = JojoApplication.getInstance().getPlayManager();
		try {
			assertTrue(player instanceof XMLYPlayer);
			waitFor(player::isPlaying);
			// Index 102 is the zero-based position of the 103rd track, and all 105 loaded tracks
			// must form the play list.
			assertEquals(102, player.getCurrentIndex());
			assertEquals(105, player.getPlayList().size());
		} finally {
			player.stop();
		}
	}

	@Test
	public void searchOffersHotWordsAndSuggestionsAndShowsStoriesAndAlbums() {
		// With an empty history, the word list must show the hot words instead.
		JojoConfig.getInstance().setFMSearchHistory("");
		ActivityController<StoryBaseActivity> controller = Robolectric.buildActivity(StoryBaseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StoryBaseActivity.class).putExtra("flag", "search")).setup();
		StoryBaseActivity search = controller.get();
		ListView words = search.findViewById(R.id.listview_search_query);
		waitFor(() -> words(words).equals(List.of("fox", "moon", "star")));
		assertEquals("热门搜索：", ((TextView) search.findViewById(R.id.tv_history_tips)).getText().toString());

		EditText box = search.findViewById(R.id.et_search);
		box.setText("moo");
		// Typing must fetch suggestions, listing matching story and album titles.
		waitFor(() -> words(words).equals(List.of("The Moon Rabbit", "Moon Night")));
		box.setText("");
		// An empty box must give a toast and start no activity.
		search.findViewById(R.id.search_button).performClick();
		assertEquals("请输入您想要搜索的关键词", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted());

		box.setText("moon");
		search.findViewById(R.id.search_button).performClick();
		// A search must start a results screen, which is built from the started intent.
		StoryBaseActivity results = Robolectric.buildActivity(StoryBaseActivity.class, nextStarted()).setup().get();
		waitFor(() -> titles(results).equals(List.of("The Moon Rabbit")));
		// The album tab must show the albums from the same search.
		results.findViewById(R.id.rb_coll).performClick();
		assertEquals(List.of("Moon Night"), titles(results));
		// The history must be saved when the screen pauses.
		controller.pause();
		assertEquals("moon", JojoConfig.getInstance().getFMSearchHistory());
	}

	/** Calls a bridge method as the page does: the argument URL-encoded, a second argument unused. */
	private static void call(Object bridge, String method, String argument) throws Exception {
		// getMethod finds a public method with two String parameters; setAccessible lets the call
		// go through even if the bridge's class is not public.
		Method m = bridge.getClass().getMethod(method, String.class, String.class);
		m.setAccessible(true);
		// URL-encodes the argument as the page sends it, so {} arrives as %7B%7D, with an empty
		// second argument.
		m.invoke(bridge, URLEncoder.encode(argument, StandardCharsets.UTF_8), "");
	}

	// --- the rules the jobs rest on ---

	@Test
	public void aTapPlaysOnTheSelectedToyUnlessThePhoneIsDefaultOrTheToyIsAway() throws Exception {
		List<String> sent = new ArrayList<>();
		WiFiJojoDevice toy = toy(sent);
		JojoDeviceManager.getInstance().addDeviceItem(toy);
		// This time the toy is selected, so a tapped row must go to the toy instead of the phone.
		JojoDeviceManager.getInstance().setCurrentSelectDevice(toy);
		IPlayLocalManager<?> player = JojoApplication.getInstance().getPlayManager();
		try {
			StoryBaseActivity fox = album(21, "Little Fox Travels");
			waitFor(() -> titles(fox).size() == 2);
			playable(list(fox));
			click(fox, "Little Fox Crosses the River");
			// The toy must receive both titles and the tapped index 1.
			assertEquals(List.of("setPlayList [Little Fox Leaves Home, Little Fox Crosses the River] 1"), sent);

			// With the phone as the default, the tap must play on the phone even though a toy is
			// selected.
			JojoConfig.getInstance().setIsPhoneDefault(true);
			click(fox, "Little Fox Leaves Home");
			assertEquals("Little Fox Leaves Home", player.getCurrentPlayStory().getTitle());
			JojoConfig.getInstance().setIsPhoneDefault(false);
			// With toy status 2 the tap must also play on the phone, and sent must keep its single
			// entry.
			toy.setToystatus(2);
			click(fox, "Little Fox Crosses the River");
			assertEquals("Little Fox Crosses the River", player.getCurrentPlayStory().getTitle());
			assertEquals(1, sent.size());
		} finally {
			forget(toy);
			player.stop();
		}
	}

	@Test
	public void playAllFromTheHeaderMenuGoesToThePickedToyAndAwaitsItsReply() throws Exception {
		List<String> sent = new ArrayList<>();
		WiFiJojoDevice toy = toy(sent);
		JojoDeviceManager.getInstance().addDeviceItem(toy);
		try {
			StoryBaseActivity moon = album(11, "Moon Night");
			waitFor(() -> titles(moon).size() == 2);
			// The header's share button opens the album menu, whose CHECK_DEVICE item leads to the
			// device list.
			moon.findViewById(R.id.v2_btn_share_album).performClick();
			GridView menu = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
			for (int i = 0; i < menu.getAdapter().getCount(); i++)
				if (((DialogItem) menu.getAdapter().getItem(i)).getType() == DialogItem.DialogItemType.CHECK_DEVICE)
					menu.performItemClick(null, i, 0);
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 0);
			// Play all must send the album's whole list, starting at index 0.
			assertEquals(List.of("setPlayList [The Moon Rabbit, Counting Stars] 0"), sent);
			// A listener of StoryListFragment, or of a class nested in it, must stay registered on
			// the toy to take its reply.
			assertTrue(toy.getDeviceMessageListenerList().stream()
					.anyMatch(l -> l.getClass().getName().startsWith(StoryListFragment.class.getName())));
		} finally {
			forget(toy);
		}
	}

	@Test
	public void newAlbumsTappedInLastUpdateCountAsSeenAndTheRedDotGoes() {
		// Main starts signed out with no album seen, so both new albums must count as unseen.
		ActivityController<MainToyControlActivity> main = startMain();
		waitFor(() -> MainStoryFragment.newCollList.size() == 2);
		// Pausing and resuming makes the screen recount unseen albums.
		main.pause().resume();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_tab_story_1).getVisibility());

		StoryBaseActivity updates = more("lastUpdate");
		// Tapping Moon Night twice must record it once; the seen list ends as ",11,21", each id
		// written after a comma.
		click(updates, "Moon Night");
		// Pops the album screen so the lastUpdate list is on top again.
		updates.getSupportFragmentManager().popBackStackImmediate();
		click(updates, "Moon Night");
		updates.getSupportFragmentManager().popBackStackImmediate();
		click(updates, "Little Fox Travels");
		assertEquals(",11,21", JojoConfig.getInstance().getNewCollList());
		main.pause().resume();
		// With both albums seen, the red dot must be gone.
		assertEquals(View.GONE, main.get().findViewById(R.id.tv_tab_story_1).getVisibility());
	}

	@Test
	public void searchKeepsItsHistoryNewestFirstAndRefusesATooLongQuery() {
		// The history is stored as comma-joined words; after the search below it must read
		// "moon,fox", newest first.
		JojoConfig.getInstance().setFMSearchHistory("fox,moon");
		ActivityController<StoryBaseActivity> controller = Robolectric.buildActivity(StoryBaseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StoryBaseActivity.class).putExtra("flag", "search")).setup();
		StoryBaseActivity search = controller.get();
		ListView words = search.findViewById(R.id.listview_search_query);
		assertEquals(List.of("fox", "moon"), words(words));
		assertEquals("历史记录：", ((TextView) search.findViewById(R.id.tv_history_tips)).getText().toString());

		((EditText) search.findViewById(R.id.et_search)).setText("abcdefghijklmnopqrstuvwxyzabcdefg");
		search.findViewById(R.id.search_button).performClick();
		assertEquals("您输入的关键词太长了", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted());
		// Row 1 is moon; tapping it must search for moon.
		words.performItemClick(null, 1, 0);
		assertEquals("moon", nextStarted().getStringExtra("queryStr"));
		controller.pause();
		assertEquals("moon,fox", JojoConfig.getInstance().getFMSearchHistory());
		// The rows still read fox, moon: deleting the first row deletes "fox" from the history.
		controller.resume();
		assertEquals(List.of("fox", "moon"), words(words));
		// Row 0 still shows fox, so its delete button must remove fox and leave only moon.
		words.getAdapter().getView(0, null, words).findViewById(R.id.btn_delete).performClick();
		controller.pause();
		assertEquals("moon", JojoConfig.getInstance().getFMSearchHistory());

		// search_normal with a query shows results directly; for zebra, the empty view must show
		// the word in quotes.
		StoryBaseActivity nothing = Robolectric.buildActivity(StoryBaseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				StoryBaseActivity.class).putExtra("flag", "search_normal").putExtra("queryStr", "zebra")).setup().get();
		waitFor(() -> nothing.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
		assertEquals("没有找到“zebra”相关的内容", ((TextView) nothing.findViewById(R.id.tv_empty_tips)).getText().toString());
	}

	@Test
	public void anAlbumTheServerDoesNotKnowShowsTheErrorView() {
		// The server does not know album 999; the error text and the refresh button must show, and
		// the list must stay empty.
		StoryBaseActivity gone = album(999, "Gone");
		waitFor(() -> ((TextView) gone.findViewById(R.id.tv_empty_tips)).getText().toString().startsWith("读取内容失败"));
		assertEquals(View.VISIBLE, gone.findViewById(R.id.btn_fresh).getVisibility());
		assertTrue(titles(gone).isEmpty());
	}

	private static MainToyControlActivity home() {
		return startMain().get();
	}

	/** The main screen as a new user first sees it: signed out, no new album fetched or seen yet. */
	private static ActivityController<MainToyControlActivity> startMain() {
		// Both the stored new-album list and the static one are cleared, so each start counts both
		// albums as new again.
		JojoConfig.getInstance().setAuthToken("");
		JojoConfig.getInstance().setNewCollList("");
		MainStoryFragment.newCollList.clear();
		return Robolectric.buildActivity(MainToyControlActivity.class).setup();
	}

	private static MainStoryFragment storyTab(MainToyControlActivity main) {
		// Only a fragment that still has a view counts as the story tab.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MainStoryFragment && f.getView() != null)
				return (MainStoryFragment) f;
		throw new AssertionError("no story tab");
	}

	private static Object bridge(MainToyControlActivity main) {
		WebView page = storyTab(main).getView().findViewById(R.id.webview_main);
		// The bridge is fetched under the name the pages use for it.
		return shadowOf(page).getJavascriptInterface("RalnezaBridgeAndroid");
	}

	/** A story list as a home tile opens it (MainStoryFragment.startStoryActivity). */
	private static StoryBaseActivity more(String type) {
		return Robolectric.buildActivity(StoryBaseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				StoryBaseActivity.class).putExtra("flag", "more").putExtra("type", type)).setup().get();
	}

	/** An album as the home page's album link opens it (MainStoryFragment.startStoryActivity(id, title)). */
	private static StoryBaseActivity album(long id, String title) {
		return Robolectric.buildActivity(StoryBaseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				StoryBaseActivity.class).putExtra("flag", "album").putExtra(StartMode.ALBUM_ID, id)
				.putExtra(StartMode.TITLE, title)).setup().get();
	}

	/** The list of the topmost story-list screen in the activity. */
	private static ListView list(StoryBaseActivity screen) {
		// The last StoryListFragment with a view in the manager's list is taken as the topmost
		// one.
		ListView top = null;
		for (Fragment f : screen.getSupportFragmentManager().getFragments())
			if (f instanceof StoryListFragment && f.getView() != null)
				top = f.getView().findViewById(R.id.listview);
		return top;
	}

	/** Titles of the stories or albums the list shows, headers left out. */
	private static List<String> titles(StoryBaseActivity screen) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list(screen).getAdapter();
		// A null adapter gives an empty list instead of failing, so waitFor can poll before the
		// list loads.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof BaseModel)
				out.add(((BaseModel) adapter.getItem(i)).getTitle());
		return out;
	}

	private static List<String> tags(StoryBaseActivity screen) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list(screen).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Tag)
				out.add(((Tag) adapter.getItem(i)).getTagName());
		return out;
	}

	private static List<String> words(ListView words) {
		List<String> out = new ArrayList<>();
		for (int i = 0; words.getAdapter() != null && i < words.getAdapter().getCount(); i++)
			out.add((String) words.getAdapter().getItem(i));
		return out;
	}

	/** The media player (Robolectric's) knows the audio of the stories the list shows. */
	private static void playable(ListView rows) {
		// Each story's single audio address gets a one-second length, so the shadow media player
		// can prepare it.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i) instanceof Story)
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((Story) rows.getAdapter().getItem(i))
						.getAudioFileSingle().getUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Taps the row that shows this title or tag. */
	private static void click(StoryBaseActivity screen, String title) {
		ListView rows = list(screen);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			// && binds tighter than ||, so a row matches either as a model with this title or as a
			// tag with this name.
			if (item instanceof BaseModel && title.equals(((BaseModel) item).getTitle())
					|| item instanceof Tag && title.equals(((Tag) item).getTagName())) {
				rows.performItemClick(null, i, 0);
				// Runs the work the tap posted before the caller checks anything.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** A toy on the network whose controller only notes what the app sends it. */
	private static WiFiJojoDevice toy(List<String> sent) {
		// A dynamic proxy: setPlayList calls are written into sent as, for example, "setPlayList
		// [A, B] 1"; boolean calls answer false and every other call null.
		IWiFiJojoController controller = (IWiFiJojoController) Proxy.newProxyInstance(IWiFiJojoController.class.getClassLoader(),
				new Class<?>[] { IWiFiJojoController.class }, (proxy, method, args) -> {
					if (method.getName().equals("setPlayList"))
						sent.add("setPlayList " + ((List<?>) args[0]).stream().map(o -> ((JojoOSStoryItem) o).getTitle())
								.collect(Collectors.toList()) + " " + args[1]);
					return method.getReturnType() == boolean.class ? false : null;
				});
		// The access point comes from the jojo.toy.ap system property, and getController is
		// overridden so that every command reaches the proxy.
		WiFiJojoDevice toy = new WiFiJojoDevice(RuntimeEnvironment.getApplication(), System.getProperty("jojo.toy.ap")) {
			@Override
			public IWiFiJojoController getController() {
				return controller;
			}
		};
		// Gives the toy a uuid and a nickname.
		toy.device_base_info = new DeviceBaseInfo();
		toy.device_base_info.setUuid("story-jobs-toy");
		toy.device_base_info.setNickname("Story toy");
		return toy;
	}

	/** Takes the toy off the network; a toy the app sent a play list to is the selected one, so that goes too. */
	private static void forget(WiFiJojoDevice toy) throws ReflectiveOperationException {
		// Removes the toy and stops its three periodic checks, then reruns the per-test reset, so
		// no toy stays selected.
		JojoDeviceManager.getInstance().removeDeviceItem(toy);
		toy.stopCheckDeviceStatus();
		toy.stopCheckPlayStatus();
		toy.stopGetWorkLeftTime();
		new StoryJobsTest().noToySelected();
	}

	private static Intent nextStarted() {
		// Pops the next started intent, or gives null when none was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

}
