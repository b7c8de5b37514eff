/*
 * Binds a new toy to the signed-in user, then fills two of its channels from the two places the
 * app offers. A baby album is set through the channel picker, and an album is set through its
 * share menu. The random toy id keeps each run's toy apart. The final check that channel 1 still
 * shows the baby album after channel 2 is set shows that the server keeps both bindings.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.ui.fragment.StoryJobs.album;
import static com.ralneza.jojo.ui.fragment.StoryJobs.albumTab;
import static com.ralneza.jojo.ui.fragment.StoryJobs.enterName;
import static com.ralneza.jojo.ui.fragment.StoryJobs.follow;
import static com.ralneza.jojo.ui.fragment.StoryJobs.fragmentView;
import static com.ralneza.jojo.ui.fragment.StoryJobs.menu;
import static com.ralneza.jojo.ui.fragment.StoryJobs.signIn;
import static com.ralneza.jojo.ui.fragment.StoryJobs.storyList;
import static com.ralneza.jojo.ui.fragment.StoryJobs.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.ui.adapter.DialogItem.DialogItemType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

/** An album and a baby album bound to channels of the user's toy; the content server keeps them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobTest {

	@After
	public void signOut() {
		StoryJobs.signOut();
	}


	@Test
	public void anAlbumAndABabyAlbumAreBoundToChannels() {
		signIn();
		String uuid = "toy-" + UUID.randomUUID();
		V3FMHelper.getInstance().setUserBind(uuid, "Jojo", "H1", "F1", null, null);
		// Asks the device manager to refresh on every poll, and ends once the new toy's uuid is in
		// its device list.
		waitFor(() -> {
			JojoDeviceManager.getInstance().getUserDevice();
			return JojoDeviceManager.getInstance().getUserDeviceList_List().stream().anyMatch(d -> uuid.equals(d.getUuid()));
		});
		android.view.View tab = fragmentView(albumTab(), MainStoryOmnibusListFragment.class);
		ListView tabList = tab.findViewById(R.id.v2_list_omnibus_list);
		tab.findViewById(R.id.right_button).performClick();
		enterName("Car Songs");
		// At least one row past the headers means the new album is listed.
		waitFor(() -> tabList.getCount() > tabList.getHeaderViewsCount());

		// the toy settings' channel 1: pick a baby album for it
		Intent channel = new Intent(RuntimeEnvironment.getApplication(), StorySelectResourseActivity.class)
				.putExtra("flag", "channel").putExtra("channelID", 1).putExtra("deviceUUID", uuid);
		// The picker as the toy settings open it, for channel 1 of this toy.
		StorySelectResourseActivity select = Robolectric.buildActivity(StorySelectResourseActivity.class, channel).setup().get();
		ListView folders = select.findViewById(R.id.listview);
		// Exactly one album row, Car Songs, which is then opened.
		waitFor(() -> folders.getCount() == folders.getHeaderViewsCount() + 1);
		folders.performItemClick(null, folders.getHeaderViewsCount(), 0);
		StoryBaseActivity carSongs = follow(StoryBaseActivity.class);
		// The bound-channel button is polled for, since it is not there until the album screen has
		// loaded.
		waitFor(() -> carSongs.findViewById(R.id.btn_bound_channel) != null);
		carSongs.findViewById(R.id.btn_bound_channel).performClick();
		// Binding finishes the picker.
		waitFor(select::isFinishing);

		// an album's menu: bind to the toy, channel 2
		StoryBaseActivity fox = album(21);
		storyList(fox, 2);
		fox.findViewById(R.id.v2_btn_share_album).performClick();
		menu(DialogItemType.BOUND_CHANNEL);
		AdapterView<?> toys = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// Picks the first toy in the dialog's grid, passing a row view built fresh from the grid's
		// adapter.
		toys.performItemClick(toys.getAdapter().getView(0, null, toys), 0, 0);
		ToyChannelActivity channels = follow(ToyChannelActivity.class);
		channels.findViewById(R.id.view_channel_2).performClick();
		// Channel 2 takes album 21's title once the server answers, while channel 1 keeps Car
		// Songs.
		waitFor(() -> ((TextView) channels.findViewById(R.id.tv_coll_name_channel_2)).getText().toString().equals("Little Fox Travels"));
		assertEquals("Car Songs", ((TextView) channels.findViewById(R.id.tv_coll_name_channel_1)).getText().toString());
	}
}
