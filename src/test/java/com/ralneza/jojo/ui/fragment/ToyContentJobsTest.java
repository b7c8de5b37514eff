/*
 * Drives the toy settings screens under Robolectric. Each test signs in, finds a toy with or
 * without WiFi, opens the activity that a settings row starts by building it from the recorded
 * intent, and works its views. It then polls with waitFor until the ToyServer record for that toy,
 * or the screen text, shows the effect. The helpers build on each other: settings feeds open, text
 * reads what open returns, findList is also used by ToyCourseJobsTest, and rows, row and into walk
 * the USB folder screens one level at a time. CloudServer is started once per class, and each test
 * starts from phoneOnWifi.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.device.ToyDeviceTest.found;
import static com.ralneza.jojo.device.ToyDeviceTest.uuid;
import static com.ralneza.jojo.device.ToyDeviceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.ToyDeviceTest;
import com.ralneza.jojo.device.model.smartdevice.RecordItem;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.adapter.StoryListAdapter;
import com.ralneza.jojo.ui.dialog.CheckTimepickerDialog;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.stub.server.CloudServer;
import com.ralneza.stub.server.ShareDataServer;
import com.ralneza.stub.server.ToyServer;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.ralneza.jojo.device.model.smartdevice.StoryItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Toy content and settings jobs from the toy settings, against the toy stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToyContentJobsTest {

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
		new ToyDeviceTest().phoneOnWifi(); // also on the app instance JojoApplication keeps
	}

	/** A signed-in user's toy of this kind, its settings shown in the toy tab. */
	static View settings(boolean wifi, String name) {
		// The sign-in comes first so the settings shown belong to a signed-in user.
		ToyScreensTest.signIn();
		// The wifi flag picks the kind of toy; tests pass the same flag to ToyServer.get to reach
		// that toy's record.
		IDevice toy = found(wifi, uuid(), name);
		return ToyScreensTest.shown(ToyScreensTest.settingsOf(toy)).getView();
	}

	/** The screen a settings row opens. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(View settings, int row) {
		// The click only records the start request in Robolectric; the activity is not run until
		// it is built below.
		settings.findViewById(row).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so a second call would
		// give the next intent, not this one.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The class comes from the intent's component name, so T is whatever the caller's variable
		// says; a mismatch fails as a ClassCastException at the caller, not here.
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup()
					.get();
		} catch (ClassNotFoundException e) {
			// A component naming no class on the test classpath fails the test instead of
			// returning null.
			throw new AssertionError(e);
		}
	}

	/**
	 * The id must name a TextView or a subclass, or the cast fails.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Timed power-off is switched on and set to the picker's time (kept by the toy 8 h back); the check interval is set. */
	@Test
	public void timedPowerOffAndTheCheckIntervalAreSet() {
		View settings = settings(false, "Quoll");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		ToyOnOffPowerActivity power = open(settings, R.id.view_power);
		// The sleep label reads 永不待机 before any interval is set; once it shows, the screen has
		// read the toy's state.
		waitFor(() -> "永不待机".equals(text(power, R.id.tv_sleep)));
		// Ticking the box sends clockOn=1 to the toy; the time field only becomes visible after
		// that.
		power.findViewById(R.id.ck_timing_off).performClick();
		waitFor(() -> "1".equals(stand.get("clockOn")));
		waitFor(() -> power.findViewById(R.id.tv_off_time).getVisibility() == View.VISIBLE);
		// The time is read before the picker opens, since the picker starts at the current time
		// and OK takes it unchanged.
		Calendar now = Calendar.getInstance();
		power.findViewById(R.id.tv_off_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_btn_ok).performClick();
		int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE);
		// The toy keeps the time 8 h back, written as (h + 16) % 24 to stay within 0..23: a local
		// 07:05 is kept as 230500, and a local 14:20 as 062000.
		waitFor(() -> String.format("%02d%02d00", (h + 16) % 24, m).equals(stand.get("clock")));
		// The screen shows the local time again, not the kept one.
		waitFor(() -> String.format("%02d:%02d", h, m).equals(text(power, R.id.tv_off_time)));
		assertTrue(((CheckBox) power.findViewById(R.id.ck_timing_off)).isChecked());

		power.findViewById(R.id.view_sleep).performClick();
		// The cast assumes the latest dialog is the interval picker that the row just opened.
		CheckTimepickerDialog check = (CheckTimepickerDialog) ShadowDialog.getLatestDialog();
		check.setCurrentLastTime(2); // the wheel turned to 30 minutes
		check.findViewById(R.id.v2_btn_sleep_ok).performClick();
		// The toy takes the interval in seconds, so 30 minutes arrives as 1800.
		waitFor(() -> "1800".equals(stand.get("check")));
		waitFor(() -> "30分钟".equals(text(power, R.id.tv_sleep)));
	}

	/** The toy's recordings are listed by day; one is played, shared to WeChat (uploaded, its page key saved) and deleted. */
	@Test
	public void babyRecordingsArePlayedSharedAndDeleted() {
		View settings = settings(false, "Robin");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		// The same file name is later matched against the list row and against the saved share
		// row.
		String savename = "/mnt/sdcard/record/rec20261216171530.amr";
		ToyServer.addRecord(stand, savename, 12);
		ToyRecordListActicity records = open(settings, R.id.view_record);
		ListView list = records.findViewById(R.id.v2_list_music);
		// The list stays hidden until the records are loaded.
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// the play-all header, the day (shown 8 h on: 1:15 on the 17th) and the recording
		assertEquals(3, list.getAdapter().getCount());
		// For the day row, getSavename holds the day label rather than a file path.
		assertEquals("2026/12/17", ((RecordItem) list.getAdapter().getItem(1)).getSavename());
		assertEquals(savename, ((RecordItem) list.getAdapter().getItem(2)).getSavename());
		// Tapping the recording's row makes the toy play it, so its record state becomes 1.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		waitFor(() -> "1".equals(stand.get("record")));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof FamilySettingDialog
				&& ShadowDialog.getLatestDialog().isShowing()); // 推送成功
		// Closing the success dialog keeps it from being the latest one when the share menu opens.
		ToyScreensTest.okOnDialog();

		// A package under WeChat's package name makes the share path find WeChat installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat());
		// The count before sharing marks where this test's request starts in the list of sent
		// requests.
		int sent = WXAPIFactory.getSentRequests().size();
		list.getAdapter().getView(2, null, list).findViewById(R.id.v2_btn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_view_item_1_btn).performClick(); // 分享
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_view_item_3).performClick(); // WeChat moments
		waitFor(() -> WXAPIFactory.getSentRequests().size() > sent);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(sent);
		// The shared music URL carries both the share page and the uploaded voice file.
		String music = ((WXMusicObject) req.message.mediaObject).musicUrl;
		// the share page, then the uploaded recording after WeChat's music marker
		assertTrue(music, music.startsWith("http://story.example/WebPage/JoJoToyShare/record?data_key=")
				&& music.contains("#wechat_music_url=http://share.storyapp.example/voice/"));
		// The key lies between "data_key=" (9 characters) and the '#' that starts the music
		// marker: for "...?data_key=abc#wechat_music_url=..." it is "abc".
		String key = music.substring(music.indexOf("data_key=") + 9, music.indexOf('#'));
		// The row that ShareDataServer saved under that key must name the shared recording.
		assertTrue(ShareDataServer.ROWS.get(key).contains(savename));

		// The same button opens the menu again; its second item deletes.
		list.getAdapter().getView(2, null, list).findViewById(R.id.v2_btn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_view_item_2_btn).performClick(); // 删除
		ToyScreensTest.okOnDialog();
		waitFor(() -> stand.heard.contains("delRecord:1"));
		// With its only recording gone, the screen shows the empty tip.
		waitFor(() -> "没有找到录音哦...".equals(text(records, R.id.v2_tv_empty_tips)));
	}

	static PackageInfo wechat() {
		PackageInfo info = new PackageInfo();
		info.packageName = WXAPIFactory.WECHAT_PACKAGE;
		info.setLongVersionCode(0x22000001);
		return info;
	}

	/** The app's own call, as a request the user's screens make; fails the test on a refusal. */
	static <T> void call(java.util.function.Consumer<V3FMHelper.IBaseListener<T>> request) {
		// An array lets the anonymous listener set the flag, since a captured local must be
		// effectively final.
		boolean[] done = new boolean[1];
		request.accept(new V3FMHelper.IBaseListener<T>() {
			@Override
			public void onSuccess(BaseResult<T> result) {
				done[0] = true;
			}

			@Override
			public void onFailure(int errorCode) {
				throw new AssertionError("refused: " + errorCode);
			}
		});
		// The wait ends only after onSuccess, so the caller's next step sees the server's change.
		waitFor(() -> done[0]);
	}

	/** An empty channel is bound to a kept album through the picker; the channel then shows it and its stories. */
	@Test
	public void aChannelIsBoundFromTheKeptAlbumsAndViewed() {
		ToyScreensTest.signIn();
		IDevice toy = found(true, uuid(), "Stoat");
		String id = toy.device_base_info.getUuid();
		// Binding ties the toy's uuid to the signed-in user on the content side before the channel
		// rows are used.
		ToyScreensTest.V3FMBind.bind(id);
		// Keeping collection "11" gives the kept list the one album that the picker shows later;
		// this test instance is passed as the request's tag.
		this.<Object>call(l -> V3FMHelper.getInstance().userKeepAddColl("11", l, this));
		MainToyControlActivity main = ToyScreensTest.settingsOf(toy);
		View settings = ToyScreensTest.shown(main).getView();
		// The channel is still empty, so its row opens the picker rather than an album.
		StorySelectResourseActivity picker = open(settings, R.id.view_channel_1);
		ListView folders = picker.findViewById(R.id.listview);
		// Row 0 of the folder list holds the entry for kept items.
		View fav = folders.getAdapter().getView(0, null, folders).findViewById(R.id.view_fav);
		// The click is repeated inside the wait until an activity has been started; peek leaves
		// that intent queued for the next line.
		waitFor(() -> {
			fav.performClick();
			return shadowOf(picker).peekNextStartedActivity() != null;
		});
		Intent next = shadowOf(picker).getNextStartedActivity();
		ToyChannelEditFavActivity kept = Robolectric.buildActivity(ToyChannelEditFavActivity.class, next).setup().get();
		ListView albums = kept.findViewById(R.id.listview);
		waitFor(() -> albums.getAdapter().getCount() == 2); // the kept stories' header and the album
		// Row 1 is the album below the header; tapping it binds that album to channel 1, which the
		// toy hears as ChannelName custom1.
		albums.performItemClick(albums.getAdapter().getView(1, null, albums), 1, 1);
		// The record is the WiFi toy's, matching found(true, ...).
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		waitFor(() -> stand.heard.stream().anyMatch(h -> h.contains("\"ChannelName\":\"custom1\"")));

		// Calling onResume by hand makes the settings reload, as on coming back from the picker,
		// so the channel name is filled in.
		ToyScreensTest.shown(main).onResume(); // back on the settings
		TextView name = settings.findViewById(R.id.tv_coll_name_channel_1);
		waitFor(() -> "Moon Night".equals(name.getText().toString()));
		// With channel 1 now bound, the same row opens the album screen.
		ToyChannelAlbumActivity album = open(settings, R.id.view_channel_1);
		waitFor(() -> ToyScreensTest.texts(album.getWindow().getDecorView()).contains("The Moon Rabbit"));
	}

	/** From an album's story list a story's "bind to channel" names the toy picked; its channel 2 takes the album. */
	@Test
	public void aStoryListBindsItsAlbumToTheToysChannel() {
		ToyScreensTest.signIn();
		IDevice toy = found(true, uuid(), "Tapir");
		String id = toy.device_base_info.getUuid();
		ToyScreensTest.V3FMBind.bind(id);
		// The story screen opens in "normal" mode on album 12.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryBaseActivity.class).putExtra("flag", "normal")
				.putExtra(StartMode.ALBUM_ID, 12L);
		StoryBaseActivity base = Robolectric.buildActivity(StoryBaseActivity.class, intent).setup().get();
		StoryListAdapter[] adapter = new StoryListAdapter[1];
		// The fragment and its list load later, so each poll scans every fragment until a
		// StoryListFragment's list has more than 2 rows; its StoryListAdapter is unwrapped from
		// the HeaderViewListAdapter around it.
		waitFor(() -> {
			for (android.support.v4.app.Fragment f : base.getSupportFragmentManager().getFragments())
				if (f instanceof StoryListFragment && f.getView() != null) {
					ListView l = findList(f.getView());
					if (l != null && l.getAdapter() != null && l.getAdapter().getCount() > 2)
						adapter[0] = (StoryListAdapter) ((android.widget.HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
				}
			return adapter[0] != null;
		});
		// Runs the bound-channel action for the first story directly, as its menu would; this
		// opens a dialog that lists the user's toys.
		adapter[0].handleClickListener(0, new DialogItem(DialogItem.DialogItemType.BOUND_CHANNEL),
				(com.ralneza.jojo.resource.model.Story) adapter[0].getItem(0));
		ListView toys = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// Picking the toy starts ToyChannelActivity, which is built from the intent the story
		// screen recorded.
		ToyScreensTest.tapRowOf(toys, toy);
		ToyChannelActivity channels = Robolectric.buildActivity(ToyChannelActivity.class,
				shadowOf(base).getNextStartedActivity()).setup().get();
		// Tapping channel 2 binds the story's album to it: the toy hears ChannelName custom2 and
		// the row shows the album's title.
		channels.findViewById(R.id.view_channel_2).performClick();
		waitFor(() -> "Forest Friends".equals(text(channels, R.id.tv_coll_name_channel_2)));
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		assertTrue(stand.heard.stream().anyMatch(h -> h.contains("\"ChannelName\":\"custom2\"")));
	}

	/**
	 * A depth-first search that returns the first ListView in v's tree, v itself included, or null
	 * when there is none.
	 */
	static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** The channel cache shows the toy's size (at least 15) and saves the one slid to. */
	@Test
	public void theChannelCacheSizeIsShownAndSet() {
		View settings = settings(true, "Urial");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		ToyChannelCacheActivity cache = open(settings, R.id.view_channel_cache);
		// The toy reports a cache of 15, shown as 15首内容.
		waitFor(() -> "15首内容".equals(text(cache, R.id.tv_count)));
		((android.widget.SeekBar) cache.findViewById(R.id.seekbar)).setProgress(10);
		// The label follows the bar at once as 15 plus the progress: progress 10 shows 25.
		assertEquals("25首内容", text(cache, R.id.tv_count));
		cache.findViewById(R.id.btn_save).performClick();
		// Saving sends the count to the toy as cache=25.
		waitFor(() -> "25".equals(stand.get("cache")));
		waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The rows a USB folder screen lists, by name. */
	static java.util.List<String> rows(ToyChannelUSBDirActivity dir) {
		ListView list = dir.findViewById(R.id.listview);
		java.util.List<String> names = new java.util.ArrayList<>();
		// Starting at getHeaderViewsCount() skips the header rows.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			names.add(((ToyChannelUSBDirActivity.DirItem) list.getAdapter().getItem(i)).getDirName());
		// Sorting makes the comparison independent of the toy's order.
		java.util.Collections.sort(names);
		return names;
	}

	static int row(ListView list, String name) {
		// The returned index counts header rows, so it can go straight to performItemClick.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			if (((ToyChannelUSBDirActivity.DirItem) list.getAdapter().getItem(i)).getDirName().equals(name))
				return i;
		// A missing folder fails the test instead of returning -1.
		throw new AssertionError("no row " + name);
	}

	static ToyChannelUSBDirActivity into(ToyChannelUSBDirActivity dir, String folder) {
		ListView list = dir.findViewById(R.id.listview);
		int i = row(list, folder);
		// Tapping a folder starts a new folder screen for it; the helper builds that screen from
		// the recorded intent.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return Robolectric.buildActivity(ToyChannelUSBDirActivity.class, shadowOf(dir).getNextStartedActivity()).setup().get();
	}

	/** The toy's downloads are listed; its USB folders open two levels deep by their full path. */
	@Test
	public void downloadsPlayAndUsbFoldersKeepTheirFullPath() {
		View settings = settings(true, "Vole");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		// One kept item is a web address; the other three are files under /mnt/sdcard at depths 0,
		// 1 and 2.
		ToyServer.addKept(stand, "Kept", "http://static.storyapp.example/audio/story-101.wav");
		ToyServer.addKept(stand, "Top", "/mnt/sdcard/top.mp3");
		ToyServer.addKept(stand, "One", "/mnt/sdcard/a/one.mp3");
		ToyServer.addKept(stand, "Two", "/mnt/sdcard/a/b/two.mp3");
		ToyChannelUSBActivity downloads = open(settings, R.id.view_download);
		ListView list = downloads.findViewById(R.id.listview);
		// The list holds 2 rows: row 0 is the USB entry and row 1 is Kept, while the files under
		// /mnt/sdcard are listed only through the folder screens.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Kept", ((StoryItem) list.getAdapter().getItem(1)).getStoryName());

		list.getAdapter().getView(0, null, list).findViewById(R.id.view_usb).performClick();
		ToyChannelUSBDirActivity root = Robolectric.buildActivity(ToyChannelUSBDirActivity.class,
				shadowOf(downloads).getNextStartedActivity()).setup().get();
		// The root shows only the top file and folder a; each deeper item appears one level
		// further in.
		waitFor(() -> rows(root).equals(java.util.List.of("Top", "a")));
		ToyChannelUSBDirActivity a = into(root, "a");
		waitFor(() -> rows(a).equals(java.util.List.of("One", "b")));
		ToyChannelUSBDirActivity b = into(a, "b");
		waitFor(() -> rows(b).equals(java.util.List.of("Two")));

	}
}
