/*
 * Plays a story from album 22 and checks that the recently played list shows it first.
 * Robolectric's media player shadow is given story 103's audio URL so playback can proceed. The
 * click on the album row starts the play. The album tab's recent link then opens a list whose
 * first row must be story 103, matched by id and title.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.ui.fragment.StoryJobs.album;
import static com.ralneza.jojo.ui.fragment.StoryJobs.albumTab;
import static com.ralneza.jojo.ui.fragment.StoryJobs.follow;
import static com.ralneza.jojo.ui.fragment.StoryJobs.storyList;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ralneza.jojo.resource.model.Story;
import com.ralneza.stub.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A story played from an album is listed under recently played. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

	@Test
	public void aPlayedStoryIsListedAsRecentlyPlayed() {
		CloudServer.start();
		// MediaInfo(1000, 0) gives the clip a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://static.storyapp.example/audio/story_103.mp3"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		ListView list = storyList(album(22), 2);
		// The clicked position is the header count plus one, the second story row.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0); // "Duck Pond Days": 106, then 103

		albumTab().findViewById(com.brinovel.JoJoStory.R.id.view_recent).performClick();
		// follow returns the activity that the recent link started.
		ListView recent = storyList(follow(StoryBaseActivity.class), 1);
		// Story rows start after the header views, so the newest entry sits at
		// getHeaderViewsCount().
		assertEquals(103L, ((Story) recent.getItemAtPosition(recent.getHeaderViewsCount())).getId());
		assertEquals("The Owl Who Stayed Up", ((Story) recent.getItemAtPosition(recent.getHeaderViewsCount())).getTitle());
	}
}
