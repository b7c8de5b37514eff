/*
 * Drives the toy-side player screen under Robolectric. Each test registers a toy through
 * ToyDeviceTest.found and opens PlayActivity through player with that toy as the last play device.
 * It then taps the screen's controls and polls with waitFor until the values ToyServer records for
 * that toy (status, mode, index, pos, vol, lock, left, last) show that the command arrived.
 * CloudServer starts once for the class, each test begins with phoneOnWifi, and leaveScreens
 * closes the screens afterwards.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.device.ToyDeviceTest.found;
import static com.ralneza.jojo.device.ToyDeviceTest.stories;
import static com.ralneza.jojo.device.ToyDeviceTest.uuid;
import static com.ralneza.jojo.device.ToyDeviceTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.ToyDeviceTest;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.stub.server.CloudServer;
import com.ralneza.stub.server.ToyServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The toy story player: PlayActivity on the toy, against the toy stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayToyTest {

	/**
	 * CloudServer is started once for the whole class, not once per test.
	 */
	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	@Before
	public void phoneOnWifi() throws Exception {
		// Reuses ToyDeviceTest's per-test setup through a fresh instance, so this class shares
		// that network state without extending the class.
		new ToyDeviceTest().phoneOnWifi();
	}

	@org.junit.After
	public void leaveScreens() {
		// JUnit runs this after every test, including failed ones, so screens opened by one test
		// do not outlive it.
		ToyScreensTest.closeScreens();
	}

	/** The player for a toy the app last played on, with a list of the catalogue's stories playing on it. */
	static PlayStoryFragment_Toy player(IDevice toy) {
		// Set before the activity is built, so the screen opens with this toy already recorded as
		// the last play device.
		JojoDeviceManager.getInstance().setLastSetPlayDevice(toy);
		PlayActivity activity = ToyScreensTest.opened(Robolectric.buildActivity(PlayActivity.class).setup());
		// A one-element array lets the lambda, which may only capture effectively final locals,
		// hand the found fragment back.
		Fragment[] shown = new Fragment[1];
		// Waiting for isResumed as well means onCreateView has run, so the tests' getView calls on
		// the returned player are not null.
		waitFor(() -> (shown[0] = activity.getSupportFragmentManager().findFragmentById(R.id.container)) instanceof PlayStoryFragment_Toy
				&& shown[0].isResumed());
		return (PlayStoryFragment_Toy) shown[0];
	}

	static String title(PlayStoryFragment_Toy player) {
		// Reads the title the player currently shows; the tests compare it with titles from the
		// toy's list.
		return ((TextView) player.getView().findViewById(R.id.tv_title)).getText().toString();
	}

	/** A random list goes to the toy; the player shows what it plays; pause, resume and next reach it. */
	@Test
	public void thePlayerShowsTheToyAndItsControlsReachIt() {
		// The toy is found with the true flag, and its ToyServer record is fetched with the same
		// flag, so the checks read the commands this toy receives.
		IDevice toy = found(true, uuid(), "Vole");
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		PlayStoryFragment_Toy player = player(toy);
		// Random play sends a list. Waiting for more than one title and status 1 ensures a second
		// title exists for the later next tap.
		player.getView().findViewById(R.id.btn_play_random).performClick();
		waitFor(() -> stand.titles().size() > 1 && "1".equals(stand.get("status")));
		String first = stand.titles().get(0);
		waitFor(() -> title(player).equals(first));
		// The first tap pauses: the toy records status 2, and the device's play info must then
		// read 1.
		player.getView().findViewById(R.id.view_pause_resume).performClick();
		waitFor(() -> "2".equals(stand.get("status")));
		waitFor(() -> toy.device_play_info.getPlayStatus() == 1);
		// The second tap resumes, so the toy's status goes back to 1.
		player.getView().findViewById(R.id.view_pause_resume).performClick();
		waitFor(() -> "1".equals(stand.get("status")));
		// Next must move the shown title to entry 1 of the list the random play put on the toy.
		player.getView().findViewById(R.id.view_next).performClick();
		String second = stand.titles().get(1);
		waitFor(() -> title(player).equals(second));
	}

	/** Modes: each tap moves the toy one mode on, also when no status came between two taps. */
	@Test
	public void theModeButtonStepsThroughTheModes() {
		IDevice toy = found(true, uuid(), "Wren");
		// The list of stories 101 and 104 is put on the toy before the player opens, starting at
		// its first entry.
		toy.setPlayList(stories(101, 104), 0);
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		PlayStoryFragment_Toy player = player(toy);
		// Waits for the toy's first mode, 102, so the starting point of the steps is known.
		waitFor(() -> toy.device_play_info != null && toy.device_play_info.getPlayMode() == 102);
		// Stops status polling, so no status arrives between the two taps; the second tap must
		// step on from the app's own record of the mode.
		toy.stopCheckPlayStatus();
		player.getView().findViewById(R.id.view_mode).performClick();
		waitFor(() -> "1".equals(stand.get("mode")));
		waitFor(() -> toy.device_play_info.getPlayMode() == 103);
		// With no status in between, this tap still moves one mode further, and the toy records 2.
		player.getView().findViewById(R.id.view_mode).performClick();
		waitFor(() -> "2".equals(stand.get("mode")));
	}

	/** The play list comes from the toy and a row plays there; seek, volume, child lock and sleep reach the toy. */
	@Test
	public void listSeekVolumeLockAndSleepReachTheToy() {
		IDevice toy = found(true, uuid(), "Yak");
		// Three stories with the first one playing, so the row tapped at position 2 is a different
		// story.
		toy.setPlayList(stories(101, 104, 105), 0);
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), true);
		PlayStoryFragment_Toy player = player(toy);
		// A positive story time is needed first, because the expected seek position is derived
		// from it.
		waitFor(() -> toy.device_play_info != null && toy.device_play_info.getStoryTime() > 0);

		player.getView().findViewById(R.id.view_playlist).performClick();
		GridView rows = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		// Taps row 2 of the toy's play list; the toy must record index 2.
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		waitFor(() -> "2".equals(stand.get("index")));

		SeekBar bar = player.getView().findViewById(R.id.v2_seekbar_play);
		// The test expects progress 50 to map to half the story time; for example, a story time of
		// 300 gives pos 150 on the toy.
		bar.setProgress(50);
		// Calling onStopTrackingTouch directly acts as the end of a drag, which is when the player
		// sends the seek.
		player.onStopTrackingTouch(bar);
		int half = toy.device_play_info.getStoryTime() / 2;
		waitFor(() -> String.valueOf(half).equals(stand.get("pos")));

		player.getView().findViewById(R.id.view_volum).performClick();
		SeekBar volume = ShadowDialog.getLatestDialog().findViewById(R.id.v2_seekbar_volum);
		volume.setProgress(65);
		// The volume dialog's listener is not reachable through the SeekBar API, so it is read by
		// reflection and called as if a drag had ended.
		shadowListener(volume).onStopTrackingTouch(volume);
		waitFor(() -> "65".equals(stand.get("vol")));

		// Goes straight through the player's menu handler with a NOT_CHIDLOCK item; the toy must
		// then record lock 1.
		player.handleClickListener(new DialogItem(DialogItem.DialogItemType.NOT_CHIDLOCK));
		waitFor(() -> "1".equals(stand.get("lock")));

		// Presets the sleep picker to 20; confirming must send 1200 as the time left, which is 20
		// × 60.
		player.sleepTimePickerDialog.setCurrentLastTime(20);
		player.getView().findViewById(R.id.view_timer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_btn_sleep_ok).performClick();
		waitFor(() -> "1200".equals(stand.get("left")));
	}

	/** On a SmartJOJO toy: a row of the toy's play list plays there, also when a story other than the first plays. */
	@Test
	public void aTappedRowPlaysOnASmartToy() {
		// The false flag gives the other toy kind, and its ToyServer record is looked up with the
		// same flag.
		IDevice toy = found(false, uuid(), "Ibex");
		// Index 1 plays first, so the tap below is checked on a list that does not start at its
		// head.
		toy.setPlayList(stories(101, 104, 105, 106), 1);
		ToyServer.Toy stand = ToyServer.get(ToyServer.ap(), false);
		PlayStoryFragment_Toy player = player(toy);
		// Waits for all four titles on the toy and for the shown title to match its entry 1.
		waitFor(() -> stand.titles().size() == 4 && title(player).equals(stand.titles().get(1)));

		player.getView().findViewById(R.id.view_playlist).performClick();
		GridView rows = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		waitFor(() -> rows.getAdapter().getCount() == 4);
		// Row 3 must reach the toy as index 3 even though entry 1 is the story playing.
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
		waitFor(() -> "3".equals(stand.get("index")));
	}

	/** A toy that drops out shows the searching page; back while the app is in the background, its player is there on return. */
	@Test
	public void aToyBackWhileTheAppIsAwayHasItsPlayerOnReturn() {
		// The id is kept so that the same toy can come back under it later.
		String id = uuid();
		IDevice toy = found(true, id, "Lynx");
		JojoDeviceManager.getInstance().setLastSetPlayDevice(toy);
		ActivityController<PlayActivity> screen = Robolectric.buildActivity(PlayActivity.class).setup();
		PlayActivity activity = ToyScreensTest.opened(screen);
		// The toy leaves the network, and the container must switch to the searching page.
		ToyServer.leave(ToyServer.ap(), true);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlaySearchingToyFragment);
		// another app comes to the front
		ToyScreensTest.topTask(new android.content.ComponentName("com.example.other", "com.example.other.Main"));
		// The activity goes through pause, state save and stop, as when the user leaves the app.
		screen.pause().saveInstanceState(new Bundle()).stop();
		// The toy returns under the same id and name while the screen is stopped.
		ToyServer.play(true, id, "Lynx", ToyServer.ap());
		// Toy status 0 on the device object shows it is back before the screen resumes.
		waitFor(() -> toy.getToystatus() == 0);
		// The player fragment must be in the container once the screen starts and resumes again.
		screen.start().resume();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlayStoryFragment_Toy);
	}

	/**
	 * Reads SeekBar's private listener field by reflection; if the field is missing, the test
	 * fails with an AssertionError.
	 */
	private static SeekBar.OnSeekBarChangeListener shadowListener(SeekBar bar) {
		try {
			java.lang.reflect.Field f = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
			f.setAccessible(true);
			return (SeekBar.OnSeekBarChangeListener) f.get(bar);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The player's toy list selects another toy and powers one off. */
	@Test
	public void theToyListPicksAndPowersOffAToy() {
		IDevice wifi = found(true, uuid(), "Zebu");
		IDevice smart = found(false, uuid(), "Asp");
		// The player is opened twice, and the activity of the second one is where the toy list is
		// tapped.
		player(wifi);
		PlayActivity activity = (PlayActivity) player(wifi).getActivity();
		activity.findViewById(R.id.view_toylist).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_toylist);
		// Tapping the smart toy's row must make it the current selection.
		int row = ToyScreensTest.tapRowOf(list, smart);
		assertEquals(smart, JojoDeviceManager.getInstance().getCurrentSelectDevice());
		// The row's power-off button asks for confirmation; OK must leave PowerOff as the last
		// command on the false-flag toy's record.
		list.getAdapter().getView(row, null, list).findViewById(R.id.view_poweroff).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "PowerOff".equals(ToyServer.get(ToyServer.ap(), false).get("last")));
	}
}
