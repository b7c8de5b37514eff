/*
 * Exercises favouriting a story and an album, which the server and the local database both record,
 * while a user is signed in. Album 21 is favoured by its checkbox and story 104 by its row menu.
 * The test then checks that the DAO flags are set and that refetching the album keeps its flag. It
 * also checks that the album tab's favourites header counts and lists both, and that removing the
 * story's favourite leaves the list empty. Sign-in state lives in shared helpers and is cleared
 * after each test.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.ui.fragment.StoryJobs.nextStarted;
import static com.ralneza.jojo.ui.fragment.StoryJobs.rowMenu;
import static com.ralneza.jojo.ui.fragment.StoryJobs.signIn;
import static com.ralneza.jojo.ui.fragment.StoryJobs.storyList;
import static com.ralneza.jojo.ui.fragment.StoryJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.helper.V3FMHelperTest;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.DialogItem.DialogItemType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourites of stories and albums, kept on the server and in the database. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobTest {

	/**
	 * Signing out after every test stops this test's session from leaking into later tests that
	 * share the login helper.
	 */
	@After
	public void signOut() {
		StoryJobs.signOut();
	}


	@Test
	public void aStoryAndAnAlbumAreFavouredListedAndRemoved() {
		signIn();
		// The "album" flag and the ALBUM_ID extra open the screen as album 21's story list.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), StoryBaseActivity.class).putExtra("flag", "album")
				.putExtra(StartMode.ALBUM_ID, 21L);
		StoryBaseActivity album = Robolectric.buildActivity(StoryBaseActivity.class, open).setup().get();
		ListView list = storyList(album, 2);
		((CheckBox) album.findViewById(R.id.v2_btn_fav)).performClick();
		rowMenu(list, 104, DialogItemType.FAVORITE);
		// load(104L) returns null until the favourite writes the story's row, so it is checked
		// before the flag is read.
		waitFor(() -> JojoApplication.mStoryDao.load(104L) != null && JojoApplication.mStoryDao.load(104L).getIsFavorited()
				&& JojoApplication.mCollDao.load(21L).getIsFavorited());
		// the album fetched again, as a push opens it, keeps its favourite row
		V3FMHelperTest.Reply<Coll> again = new V3FMHelperTest.Reply<>();
		// The album is fetched again through the same helper. data() waits for the reply before
		// the flag is re-read, so a refetch that overwrote the row would fail the next assertion.
		V3FMHelper.getInstance().getCollInfo(21L, again, this);
		again.data();
		assertTrue(JojoApplication.mCollDao.load(21L).getIsFavorited());

		// "My albums" tab, its favourites header
		MainToyControlActivity main = Robolectric.buildActivity(MainToyControlActivity.class).setup().get();
		// Two taps turn over the guide pages that a first start shows; only the third tap switches
		// tabs.
		main.findViewById(R.id.view_tab_story).performClick();
		main.findViewById(R.id.view_tab_story).performClick();
		main.findViewById(R.id.view_tab_album).performClick();
		// The favourites count is filled in asynchronously, so the header is polled until it reads
		// "2首".
		waitFor(() -> ((TextView) main.findViewById(R.id.tv_count_fav)).getText().toString().equals("2首"));
		main.findViewById(R.id.view_favorite).performClick();
		// nextStarted supplies the intent that the favourites click launched.
		StoryBaseActivity favourites = Robolectric.buildActivity(StoryBaseActivity.class, nextStarted()).setup().get();
		ListView favList = storyList(favourites, 1);
		// The first story row after the headers is story 104.
		assertEquals(104L, ((Story) favList.getItemAtPosition(favList.getHeaderViewsCount())).getId());
		((RadioButton) favourites.findViewById(R.id.rb_coll)).performClick();
		// After switching to albums, the album is read at position 0 with no header offset.
		assertEquals(21L, ((Coll) favList.getItemAtPosition(0)).getId());

		((RadioButton) favourites.findViewById(R.id.rb_story)).performClick();
		// the screen loads its favourites on creation and again on resume; the row is taken once both are in
		long settled = System.currentTimeMillis() + 1000;
		// Polling a wall-clock deadline lets both favourites loads finish before the row menu is
		// used.
		waitFor(() -> System.currentTimeMillis() > settled);
		// On an already-favoured story the row offers FAVORITED, and picking it removes the
		// favourite.
		rowMenu(storyList(favourites, 1), 104, DialogItemType.FAVORITED);
		waitFor(() -> !JojoApplication.mStoryDao.load(104L).getIsFavorited());
		// With the only favourite removed, the screen shows its empty view.
		assertTrue(favourites.findViewById(R.id.view_empty).isShown());
	}
}
