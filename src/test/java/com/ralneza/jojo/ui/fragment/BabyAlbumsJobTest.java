/*
 * Walks the baby-album jobs on Robolectric through the shared StoryJobs helpers. An album is made
 * from the album tab, which also tests the name rules. Stories go into it from an album row's menu
 * or from the favourites picker, and the album is then opened, renamed, emptied and deleted. The
 * private list readers work on the rows' items rather than their views, so albums are found by
 * name wherever the headers push them. Each test signs in first and signs out after.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.ui.fragment.StoryJobs.album;
import static com.ralneza.jojo.ui.fragment.StoryJobs.albumTab;
import static com.ralneza.jojo.ui.fragment.StoryJobs.dialogButton;
import static com.ralneza.jojo.ui.fragment.StoryJobs.enterName;
import static com.ralneza.jojo.ui.fragment.StoryJobs.follow;
import static com.ralneza.jojo.ui.fragment.StoryJobs.fragmentView;
import static com.ralneza.jojo.ui.fragment.StoryJobs.rowMenu;
import static com.ralneza.jojo.ui.fragment.StoryJobs.signIn;
import static com.ralneza.jojo.ui.fragment.StoryJobs.storyList;
import static com.ralneza.jojo.ui.fragment.StoryJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.ralneza.jojo.ui.adapter.DialogItem.DialogItemType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Baby albums made, opened, renamed, filled and emptied, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class BabyAlbumsJobTest {

	@After
	public void signOut() {
		StoryJobs.signOut();
	}


	/**
	 * Collects folder names in list order, skipping header rows and any row whose item is not a
	 * UserFolder; a list without folders gives an empty result.
	 */
	private static List<String> folders(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof UserOmnibus.UserFolder)
				names.add(((UserOmnibus.UserFolder) list.getItemAtPosition(i)).getFolderName());
		return names;
	}

	/**
	 * Returns the item position with header rows included, so it can go straight to
	 * performItemClick; a name that is not listed fails the test with that name.
	 */
	private static int position(ListView list, String folder) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof UserOmnibus.UserFolder
					&& ((UserOmnibus.UserFolder) list.getItemAtPosition(i)).getFolderName().equals(folder))
				return i;
		throw new AssertionError("no folder " + folder);
	}

	@Test
	public void aBabyAlbumIsMadeRenamedEmptiedAndDeleted() {
		signIn();
		MainToyControlActivity main = albumTab();
		View tab = fragmentView(main, MainStoryOmnibusListFragment.class);
		ListView list = tab.findViewById(R.id.v2_list_omnibus_list);
		tab.findViewById(R.id.right_button).performClick();
		// A name of only spaces counts as empty; enterName returns the message the dialog shows
		// for the refused name.
		assertEquals("请输入宝宝专辑的名称", enterName("  "));
		// 33 characters is over the length limit.
		assertEquals("专辑名称过长，请重新输入", enterName("a".repeat(33)));
		// "Default" is refused here, and the rename below shows that "default" in lower case is
		// refused too.
		assertEquals("您输入的宝宝专辑有不合法，请重新输入", enterName("Default"));
		enterName("Bedtime");
		// The list fills asynchronously; waiting for exactly Bedtime also proves no other album
		// was made by the refused names.
		waitFor(() -> folders(list).equals(List.of("Bedtime")));

		// into the album: empty, so its own button adds stories; here a story comes from an album's menu
		rowMenu(storyList(album(21), 2), 104, DialogItemType.ADD_OMNIBUS);
		// The story row's menu opens a picker listing the user's baby albums; choosing one adds
		// the story and finishes the picker.
		StoryBaseActivity picker = follow(StoryBaseActivity.class);
		ListView pickList = fragmentView(picker, MainStoryOmnibusListFragment.class).findViewById(R.id.v2_list_omnibus_list);
		waitFor(() -> folders(pickList).equals(List.of("Bedtime")));
		pickList.performItemClick(null, position(pickList, "Bedtime"), 0);
		waitFor(picker::isFinishing);

		list.performItemClick(null, position(list, "Bedtime"), 0);
		StoryBaseActivity bedtime = follow(StoryBaseActivity.class);
		ListView stories = storyList(bedtime, 1);
		// The first row past the headers holds the story added from album 21.
		assertEquals(104L, ((Story) stories.getItemAtPosition(stories.getHeaderViewsCount())).getId());

		bedtime.findViewById(R.id.right_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_rename).performClick();
		assertEquals("您输入的宝宝专辑有不合法，请重新输入", enterName("default"));
		// A null return means no error tip was shown, so the name was taken.
		assertNull(enterName("Night Night"));
		// The title changes only after the rename is answered, so it is polled.
		waitFor(() -> ((TextView) bedtime.findViewById(R.id.title)).getText().toString().equals("Night Night"));

		rowMenu(stories, 104, DialogItemType.REMOVE_OMNIBUS);
		dialogButton(R.id.btn_ok);
		// Emptied, the album shows its empty view together with its own button for adding stories.
		waitFor(() -> bedtime.findViewById(R.id.view_empty).isShown());
		assertTrue(bedtime.findViewById(R.id.btn_add_story).isShown());

		bedtime.findViewById(R.id.right_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		dialogButton(R.id.btn_ok);
		waitFor(bedtime::isFinishing);
		// After the deletion the album tab is opened again; its list is left with only its header
		// rows.
		main = albumTab();
		ListView after = fragmentView(main, MainStoryOmnibusListFragment.class).findViewById(R.id.v2_list_omnibus_list);
		waitFor(() -> after.getCount() == after.getHeaderViewsCount());
	}

	@Test
	public void storiesAreAddedToANewBabyAlbumAndFromThePicker() {
		signIn();
		// a favourite to pick later
		rowMenu(storyList(album(22), 2), 106, DialogItemType.FAVORITE);
		// from an album's menu into a baby album made on the way
		rowMenu(storyList(album(21), 2), 105, DialogItemType.ADD_OMNIBUS);
		StoryBaseActivity picker = follow(StoryBaseActivity.class);
		// The picker's own new-album button makes Trip; the story goes into it and the picker
		// finishes without a further click.
		fragmentView(picker, MainStoryOmnibusListFragment.class).findViewById(R.id.right_button).performClick();
		enterName("Trip");
		waitFor(picker::isFinishing);

		ListView list = fragmentView(albumTab(), MainStoryOmnibusListFragment.class).findViewById(R.id.v2_list_omnibus_list);
		waitFor(() -> folders(list).equals(List.of("Trip")));
		list.performItemClick(null, position(list, "Trip"), 0);
		StoryBaseActivity trip = follow(StoryBaseActivity.class);
		ListView stories = storyList(trip, 1);
		// Trip holds only the story added on the way.
		assertEquals(List.of(105L), ids(stories));

		// the album's edit sheet: add, from the favourites, the ticked story
		trip.findViewById(R.id.right_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
		StorySelectResourseActivity select = follow(StorySelectResourseActivity.class);
		select.findViewById(R.id.view_fav).performClick();
		StoryBaseActivity favourites = follow(StoryBaseActivity.class);
		ListView favList = storyList(favourites, 1);
		// Ticks the first favourite, the one marked at the start, and the right button then adds
		// the ticked story to Trip.
		favList.performItemClick(null, favList.getHeaderViewsCount(), 0);
		favourites.findViewById(R.id.right_button).performClick();
		waitFor(() -> "添加成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

		// The album list fetched earlier is still in place under the screens opened since;
		// clicking Trip again opens it anew with both stories in the order they were added.
		list.performItemClick(null, position(list, "Trip"), 0);
		assertEquals(List.of(105L, 106L), ids(storyList(follow(StoryBaseActivity.class), 2)));
	}

	private static List<Long> ids(ListView list) {
		List<Long> ids = new ArrayList<>();
		// Starts after the header rows, so every remaining row is read as a Story.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
			ids.add(((Story) list.getItemAtPosition(i)).getId());
		return ids;
	}
}
